/*
 * Holds one recorded activity as a serializable value: time, distance and elevation totals, a list
 * of points, and optional speed, heart-rate, calorie and swim fields.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Callers must give the first eight fields and points; every other field defaults to null, except
 * visibility, which defaults to followers.
 */
@Serializable
data class CreateActivityPayload(
    val title: String,
    val sport: String,
    val startedAt: String,
    val elapsedS: Int,
    val movingS: Int,
    val distanceM: Double,
    val elevGainM: Double,
    val elevLossM: Double,
    val avgSpeedMs: Double? = null,
    val maxSpeedMs: Double? = null,
    val avgHr: Int? = null,
    val maxHr: Int? = null,
    val calories: Int? = null,
    val visibility: String = "followers",
    val bikeId: String? = null,
    val points: List<PointPayload>,
    val mode: String? = null,
    val targetId: String? = null,
    val poolLengthM: Double? = null,
    val swimLengths: List<SwimLengthPayload>? = null,
    val swimStroke: String? = null,
    val hrSeries: List<HRSamplePayload>? = null,
    val placeId: String? = null,
)
