package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.ActivityAchievements
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.Comment

suspend fun reloadFromScreen(
    id: String,
    detailState: MutableState<ActivityDetail?>,
    commentsState: MutableState<List<Comment>>,
    achievementsState: MutableState<ActivityAchievements?>,
) {
    // Passes the same id and states straight to reload with no error handling of its own.
    reload(id, detailState, commentsState, achievementsState)
}

/**
 * Loads the activity, its comments and its achievements into the screen's states. A failed
 * activity or comment load throws; achievements are extra, so their failure leaves them null.
 */
suspend fun reload(
    id: String,
    detailState: MutableState<ActivityDetail?>,
    commentsState: MutableState<List<Comment>>,
    achievementsState: MutableState<ActivityAchievements?>,
) {
    detailState.value = ApiClient.repo.getActivity(id)
    commentsState.value = ApiClient.repo.listComments(id)
    achievementsState.value = runCatching { ApiClient.repo.activityAchievements(id) }.getOrNull()
}
