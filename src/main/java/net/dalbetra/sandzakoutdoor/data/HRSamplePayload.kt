/*
 * Serializable pair of a time value t and a bpm reading, both whole numbers.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class HRSamplePayload(val t: Int, val bpm: Int)
