/*
 * Serializable user row for lists; absent avatarUrl decodes as null, while absent isFollowing and
 * isMe decode as false.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class UserListItem(
    val username: String,
    val displayName: String,
    val avatarUrl: String? = null,
    val isFollowing: Boolean = false,
    val isMe: Boolean = false,
)
