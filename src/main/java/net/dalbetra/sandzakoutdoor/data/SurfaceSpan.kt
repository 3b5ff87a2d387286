package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Surface type over the index range [fromIdx]..[toIdx].
 */
@Serializable
data class SurfaceSpan(
    val fromIdx: Int,
    val toIdx: Int,
    val surface: String,
)
