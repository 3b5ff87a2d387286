/*
 * Lifts a user's ban through the repository and sets busy while the request runs. It then hands
 * the same username and states to load.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.UserProfile

internal suspend fun unbanUser(
    scope: CoroutineScope,
    username: String,
    busy: MutableState<Boolean>,
    profile: MutableState<UserProfile?>,
    activities: MutableState<List<Activity>>,
) {
    busy.value = true
    // Errors are ignored; the profile is reloaded either way.
    runCatching { ApiClient.repo.unbanUser(username) }
    busy.value = false
    // load runs after busy is cleared, so busy covers only the unban request.
    load(scope, username, profile, activities)
}
