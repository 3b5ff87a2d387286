/*
 * Asks the server to remove uname's tag from the activity, then calls reload to refresh the
 * screen's states.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.data.ActivityAchievements
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Comment

internal suspend fun removeTag(
    detail: ActivityDetail,
    uname: String,
    id: String,
    detailState: MutableState<ActivityDetail?>,
    commentsState: MutableState<List<Comment>>,
    achievementsState: MutableState<ActivityAchievements?>,
) {
    // Failures are swallowed, so reload runs either way and nothing is written to an error state.
    runCatching { ApiClient.repo.removeTag(detail.id, uname) }
    reload(id, detailState, commentsState, achievementsState)
}
