/*
 * Holds one notification record, naming the acting user and, optionally, a related activity or
 * route.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * When decoding with kotlinx.serialization, fields with defaults may be absent, but id, type,
 * createdAt and the actor's username and display name must be present.
 */
@Serializable
data class NotificationItem(
    val id: String,
    val type: String,
    val activityId: String? = null,
    val activityTitle: String? = null,
    val routeId: String? = null,
    val routeName: String? = null,
    val read: Boolean = false,
    val createdAt: String,
    val actorUsername: String,
    val actorDisplayName: String,
    val actorAvatarUrl: String? = null
)
