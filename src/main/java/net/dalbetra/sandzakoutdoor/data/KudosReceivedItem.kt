/*
 * Pairs a user's profile fields with an activity and a creation time string.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input without avatarUrl or isFollowing, because both have defaults.
 */
@Serializable
data class KudosReceivedItem(
    val username: String,
    val displayName: String,
    val avatarUrl: String? = null,
    val isFollowing: Boolean = false,
    val activityId: String,
    val activityTitle: String,
    val activitySport: String,
    val createdAt: String,
)
