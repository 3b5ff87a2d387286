package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** A marker on a route; kind is a MarkerKind raw value. */
@Serializable
data class RouteMarker(
    val id: String,
    val kind: String,
    val lat: Double,
    val lng: Double,
    val note: String? = null,
)
