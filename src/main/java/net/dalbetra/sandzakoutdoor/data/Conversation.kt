/*
 * Serializable conversation entry with sender fields, message body and unread count; only
 * avatarUrl may be absent.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class Conversation(
    val username: String,
    val displayName: String,
    val avatarUrl: String? = null,
    val body: String,
    val createdAt: String,
    val fromMe: Boolean,
    val unread: Int,
)
