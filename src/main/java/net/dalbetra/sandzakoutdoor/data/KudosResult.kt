/*
 * Serializable pair of a kudosed flag and an integer count.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class KudosResult(
    val kudosed: Boolean,
    val count: Int,
)
