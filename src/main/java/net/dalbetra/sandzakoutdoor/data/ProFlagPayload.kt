/*
 * Serializable payload holding one required freeForAll flag with no default.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class ProFlagPayload(
    val freeForAll: Boolean,
)
