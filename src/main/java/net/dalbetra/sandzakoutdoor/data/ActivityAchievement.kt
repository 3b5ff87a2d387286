package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * One achievement attached to an activity, either a segment or a route entry.
 */
@Serializable
data class ActivityAchievement(
    val id: String,
    val name: String,
    val direction: String? = null,
    val elapsedS: Int = 0,
    val rank: Int = 0,
    val total: Int = 0,
    val isPr: Boolean = false,
    val isKom: Boolean = false
)
