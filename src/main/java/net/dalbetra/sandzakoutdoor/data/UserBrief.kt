/*
 * Serializable user summary; decoding fails unless id, username and displayName are all present.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class UserBrief(
    val id: String,
    val username: String,
    val displayName: String,
)
