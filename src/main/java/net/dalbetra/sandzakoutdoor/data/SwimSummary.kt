/*
 * Holds swim statistics for kotlinx serialization; every field has a default, so absent keys still
 * decode.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class SwimSummary(
    val poolLengthM: Double? = null,
    val lengths: Int? = null,
    val strokes: Int? = null,
    val swolfAvg: Int? = null,
    val swolf: List<Int> = emptyList(),
    val stroke: String? = null,
)
