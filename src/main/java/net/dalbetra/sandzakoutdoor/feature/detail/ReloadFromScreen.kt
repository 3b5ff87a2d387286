package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.ActivityAchievements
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
