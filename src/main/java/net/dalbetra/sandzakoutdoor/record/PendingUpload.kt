/*
 * One activity upload waiting to be sent, stored as JSON; createdAt sets send order, lastError
 * keeps the latest failure.
 */
package net.dalbetra.sandzakoutdoor.record

import kotlinx.serialization.Serializable
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload

@Serializable
data class PendingUpload(
    val id: String,
    val payload: CreateActivityPayload,
    val createdAt: Long,
    val lastError: String? = null,
)
