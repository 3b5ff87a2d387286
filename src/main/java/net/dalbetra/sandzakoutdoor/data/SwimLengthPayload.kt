package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * One swim length; tOffsetS and durationS are in seconds.
 */
@Serializable
data class SwimLengthPayload(
    val tOffsetS: Int = 0,
    val durationS: Int,
    val strokes: Int,
    val stroke: String? = null,
)
