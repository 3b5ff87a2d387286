/*
 * Serializable wrapper that encodes a single username as a one-field object.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class UsernamePayload(val username: String)
