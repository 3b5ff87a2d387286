/*
 * Serializable record of one user match.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class UserSearchResult(
    val username: String,
    val displayName: String,
    val avatarUrl: String? = null
)
