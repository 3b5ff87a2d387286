/*
 * Serializable comment record with id, body, createdAt kept as a plain string, and author names.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class Comment(
    val id: String,
    val body: String,
    val createdAt: String,
    val username: String,
    val displayName: String,
)
