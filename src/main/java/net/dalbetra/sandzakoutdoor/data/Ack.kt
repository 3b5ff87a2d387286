/*
 * A serializable reply whose fields are all optional and default to null, so missing keys decode
 * without error.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class Ack(
    val ok: Boolean? = null,
    val following: Boolean? = null,
    val bannedUntil: String? = null,
    val surfaceClass: String? = null,
    val status: String? = null,
)
