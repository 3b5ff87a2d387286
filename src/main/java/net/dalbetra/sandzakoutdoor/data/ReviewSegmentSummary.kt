/*
 * Serializable segment summary with sport, distance, elevation gain, status, owner and optional
 * geometry.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Absent direction decodes as climb, absent avgGrade or geom as null; geom is read and written
 * through TrackGeoJSONSerializer.
 */
@Serializable
data class ReviewSegmentSummary(
    val id: String,
    val name: String,
    val sport: String,
    val direction: String = "climb",
    val distanceM: Double,
    val elevGainM: Double,
    val avgGrade: Double? = null,
    val status: String,
    val username: String,
    val displayName: String,
    @Serializable(with = TrackGeoJSONSerializer::class) val geom: TrackGeoJSON? = null,
)
