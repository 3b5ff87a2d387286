/*
 * Holds one segment's details as a serializable record; its optional track geometry is encoded
 * through TrackGeoJSONSerializer.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded input, so status falls back to "approved"
 * and isMine to false, while properties without defaults are required.
 */
@Serializable
data class SegmentDetail(
    val id: String,
    val name: String,
    val sport: String,
    val difficulty: String? = null,
    val surface: String? = null,
    val direction: String,
    val distanceM: Double,
    val elevGainM: Double,
    val avgGrade: Double? = null,
    val status: String = "approved",
    val reviewNote: String? = null,
    val isMine: Boolean = false,
    @Serializable(with = TrackGeoJSONSerializer::class)
    val geom: TrackGeoJSON? = null,
)
