package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Profil korisnika sa brojačima i booleanima relativnim na gledaoca.
 */
@Serializable
data class UserProfile(
    val id: String,
    val username: String,
    val displayName: String,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val followers: Int,
    val following: Int,
    val activities: Int,
    val isFollowing: Boolean,
    val isMe: Boolean,
    val isMuted: Boolean = false,
    val hiddenCount: Int = 0,
    /** Admin/moderator polja — "user"/null/false za obične korisnike. */
    val role: String = "user",
    val banned: Boolean = false,
    val bannedUntil: String? = null,
    val viewerIsAdmin: Boolean = false,
    val viewerIsModerator: Boolean = false,
)
