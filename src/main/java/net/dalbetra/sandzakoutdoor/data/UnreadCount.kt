package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Number of unread notifications. */
@Serializable
data class UnreadCount(val unread: Int = 0)
