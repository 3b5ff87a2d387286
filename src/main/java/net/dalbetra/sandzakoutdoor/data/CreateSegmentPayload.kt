/*
 * Serializable payload pairing a segment name with its list of route points and optional
 * descriptors.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Only name and points lack defaults, so every caller must supply them.
 */
@Serializable
data class CreateSegmentPayload(
    val name: String,
    val sport: String = "mtb",
    val direction: String = "climb",
    val difficulty: String? = null,
    val surface: String? = null,
    val alsoReverse: Boolean = false,
    val points: List<RoutePoint>
)
