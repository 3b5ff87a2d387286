/*
 * Serializable per-user ranking row; a missing gender field decodes to null because it has a
 * default.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class LeaderRow(
    val rank: Int,
    val username: String,
    val displayName: String,
    val gender: String? = null,
    val rides: Int,
    val distanceM: Double,
    val elevGainM: Double,
    val movingS: Int
)
