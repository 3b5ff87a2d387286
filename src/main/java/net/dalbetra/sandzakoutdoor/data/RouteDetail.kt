/*
 * Holds one route's full record for kotlinx.serialization, with fields that have defaults still
 * decoding when a payload omits them.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Only geom uses a custom serializer, TrackGeoJSONSerializer, and it stays null when absent.
 */
@Serializable
data class RouteDetail(
    val id: String,
    val name: String,
    val sport: String,
    val distanceM: Double,
    val elevGainM: Double,
    val isPublic: Boolean = false,
    @Serializable(with = TrackGeoJSONSerializer::class) val geom: TrackGeoJSON? = null,
    val status: String? = null,
    val surfaceClass: String? = null,
    val reviewNote: String? = null,
    val isMine: Boolean = false,
    val surfaces: List<SurfaceSpan> = emptyList(),
    val markers: List<RouteMarker> = emptyList(),
)
