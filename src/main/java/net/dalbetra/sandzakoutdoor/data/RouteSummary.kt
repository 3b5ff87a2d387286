package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Summary of a route. `myBestS` is the user's own best time; `geom` is the
 *  route's track, when present. */
@Serializable
data class RouteSummary(
    val id: String,
    val name: String,
    val sport: String,
    val distanceM: Double,
    val elevGainM: Double,
    val isPublic: Boolean,
    val efforts: Int,
    val athletes: Int,
    val bestS: Int? = null,
    val myBestS: Int? = null,
    @Serializable(with = TrackGeoJSONSerializer::class) val geom: TrackGeoJSON? = null,
    val status: String? = null,
    val surfaceClass: String? = null,
)
