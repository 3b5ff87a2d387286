/*
 * Serializable payload holding one vote string, which decoding requires because it has no default.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class VotePayload(val vote: String)
