/*
 * Toggles the user's kudos on an activity and copies the server's resulting count and state into
 * the detail state.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ApiClient

suspend fun toggleKudosAndUpdate(
    detail: ActivityDetail,
    detailState: MutableState<ActivityDetail?>,
) {
    runCatching { ApiClient.repo.toggleKudos(detail.id) }
        .onSuccess {
            // All other fields come from the passed-in snapshot, not from the server.
            detailState.value = detail.copy(kudosCount = it.count, iKudosed = it.kudosed)
        }
}
