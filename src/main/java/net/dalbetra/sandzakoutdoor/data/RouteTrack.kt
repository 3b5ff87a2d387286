package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** A route's points with elevation and the distance along it, for a file export. */
@Serializable
data class RouteTrack(val features: List<RouteTrackPoint> = emptyList())

@Serializable
data class RouteTrackPoint(
    val lat: Double,
    val lon: Double,
    val alt: Double? = null,
    val distM: Double? = null,
    val timeMs: Long? = null,
)
