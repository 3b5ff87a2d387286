package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Payload koji šaljemo pri kreiranju rute.
 */
@Serializable
data class CreateRoutePayload(
    val name: String,
    val sport: String = "mtb",
    val kind: String = "tour",
    val source: String,
    val isPublic: Boolean = false,
    val placeId: String? = null,
    val points: List<RoutePoint>
)
