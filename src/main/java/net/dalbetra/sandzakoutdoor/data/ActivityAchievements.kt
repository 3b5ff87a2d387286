package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Achievements of an activity grouped into segments and routes. Both are empty by default.
 */
@Serializable
data class ActivityAchievements(
    val segments: List<ActivityAchievement> = emptyList(),
    val routes: List<ActivityAchievement> = emptyList()
)
