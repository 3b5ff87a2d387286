/*
 * Serializable record of one import candidate; every field except id has a default, so JSON
 * lacking those keys still decodes.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class ImportCandidate(
    val id: String,
    val title: String = "",
    val startedAt: String = "",
    val elapsedS: Int = 0,
    val distanceM: Double = 0.0,
    val hasHr: Boolean = false,
    val hasCadence: Boolean = false,
    val hasPower: Boolean = false,
)
