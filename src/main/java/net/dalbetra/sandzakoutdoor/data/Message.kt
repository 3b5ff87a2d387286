package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** One message of a conversation, seen from the signed-in user. */
@Serializable
data class Message(
    val id: String,
    val body: String,
    val fromMe: Boolean,
    val createdAt: String = "",
)
