/*
 * Holds one feed entry as an immutable value that kotlinx.serialization can encode and decode,
 * with the optional fields defaulting when absent.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * With the generated serializer, decoding fails if any property without a default value is missing
 * from the input.
 */
@Serializable
data class FeedItem(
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
    val username: String,
    val displayName: String,
    val avatarUrl: String? = null,
    val kudosCount: Int,
    val iKudosed: Boolean,
    val photoCount: Int,
    val coverPhoto: String? = null,
    val commentCount: Int,
    val isMine: Boolean = false,
)
