package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Multi-stream activity detail.
 */
@Serializable
data class ActivityStreams(
    val distM: List<Double> = emptyList(),
    val eleM: List<Double> = emptyList(),
    val speedMs: List<Double> = emptyList(),
    val hr: List<Int> = emptyList(),
    val tS: List<Int> = emptyList(),
    val cadence: List<Int> = emptyList(),
    val powerW: List<Int> = emptyList(),
)
