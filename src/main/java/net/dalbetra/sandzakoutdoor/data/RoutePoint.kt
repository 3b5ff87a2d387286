package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** A point of a drawn or edited route, sent as {lat, lng, ele?}. */
@Serializable
data class RoutePoint(
    val lat: Double,
    val lng: Double,
    val ele: Double? = null,
)
