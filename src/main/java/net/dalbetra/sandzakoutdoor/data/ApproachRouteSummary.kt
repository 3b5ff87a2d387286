package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Lightweight per-route payload. */
@Serializable
data class ApproachRouteSummary(
    val id: String,
    val name: String,
    val sport: String,
    val distanceM: Double,
    val elevGainM: Double,
    @Serializable(with = TrackGeoJSONSerializer::class)
    val geom: TrackGeoJSON? = null,
)
