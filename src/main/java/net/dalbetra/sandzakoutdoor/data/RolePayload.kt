/*
 * Serializable payload that carries a single role string.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class RolePayload(val role: String)
