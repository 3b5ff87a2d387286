/*
 * Tags a user on an activity, closes the tag picker, then reloads the activity, its comments and
 * its achievements.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.ActivityAchievements
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Comment

suspend fun addTagAndReload(
    id: String,
    uname: String,
    showTagPicker: MutableState<Boolean>,
    detailState: MutableState<ActivityDetail?>,
    commentsState: MutableState<List<Comment>>,
    achievementsState: MutableState<ActivityAchievements?>,
) {
    // A failed tag call is ignored, so the picker still closes and the reload still runs.
    runCatching { ApiClient.repo.addTag(id, uname) }
    showTagPicker.value = false
    // Unlike the tag call, errors from reload reach the caller.
    reload(id, detailState, commentsState, achievementsState)
}
