package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.UserProfile

internal suspend fun banUser(
    scope: CoroutineScope,
    username: String,
    days: Int,
    busy: MutableState<Boolean>,
    profile: MutableState<UserProfile?>,
    activities: MutableState<List<Activity>>,
) {
    busy.value = true
    // runCatching discards any failure, so a failed ban shows only through the reloaded profile.
    runCatching { ApiClient.repo.banUser(username, days) }
    busy.value = false
    // Reload profile and activities so the ban state is shown as the server has it.
    load(scope, username, profile, activities)
}
