/*
 * Serializable payload pairing a required action string with an optional note that defaults to
 * null.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewPayload(val action: String, val note: String? = null)
