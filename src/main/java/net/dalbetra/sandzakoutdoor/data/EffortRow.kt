/*
 * Serializable ranked leaderboard row; gender, avgHr and bikeType have null defaults, so input may
 * omit them when decoding.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class EffortRow(
    val rank: Int,
    val username: String,
    val displayName: String,
    val gender: String? = null,
    val elapsedS: Int,
    val startedAt: String,
    val avgHr: Int? = null,
    val attempts: Int,
    val bikeType: String? = null,
)
