package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

// An activity with its summary stats; the speed values are optional
@Serializable
data class Activity(
    val id: String,
    val title: String,
    val sport: String,
    val startedAt: String,
    val elapsedS: Int,
    val movingS: Int,
    val distanceM: Double,
    val elevGainM: Double,
    val avgSpeedMs: Double? = null,
    val maxSpeedMs: Double? = null,
)
