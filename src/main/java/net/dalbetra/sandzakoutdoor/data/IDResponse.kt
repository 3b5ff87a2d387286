/*
 * Serializable wrapper for a single string id, read from a payload with an id field.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class IDResponse(val id: String)
