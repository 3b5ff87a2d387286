package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** A user as the user-management list shows it. */
@Serializable
data class AdminUser(
    val id: String = "",
    val username: String,
    val displayName: String = "",
    val email: String? = null,
    val role: String = "user",
    val banned: Boolean = false,
    val bannedUntil: String? = null,
)
