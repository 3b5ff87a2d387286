package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** The user's notifications, newest first, with the number still unread. */
@Serializable
data class NotificationFeed(
    val items: List<NotificationItem> = emptyList(),
    val unread: Int = 0,
)
