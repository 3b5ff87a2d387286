package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Summary of a route in the review list. [surfaceClass] and [geom] may be absent from the payload.
 */
@Serializable
data class ReviewRouteSummary(
    val id: String,
    val name: String,
    val sport: String,
    val distanceM: Double,
    val elevGainM: Double,
    val status: String,
    val surfaceClass: String? = null,
    val username: String,
    val displayName: String,
    @Serializable(with = TrackGeoJSONSerializer::class)
    val geom: TrackGeoJSON? = null,
)
