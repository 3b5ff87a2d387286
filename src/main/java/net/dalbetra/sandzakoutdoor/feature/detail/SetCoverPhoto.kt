/*
 * Makes one photo the activity's cover on the server, then calls reload with the id argument to
 * refresh the detail, comments and achievements states.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.data.ActivityAchievements
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ActivityPhoto
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Comment

// ---------------------------------------------------------------------------
// Photo management helpers
// ---------------------------------------------------------------------------

internal suspend fun setCoverPhoto(
    detail: ActivityDetail,
    photo: ActivityPhoto,
    id: String,
    detailState: MutableState<ActivityDetail?>,
    commentsState: MutableState<List<Comment>>,
    achievementsState: MutableState<ActivityAchievements?>,
    errorState: MutableState<String?>,
) {
    // If setCoverPhoto throws, reload is skipped; an exception from reload itself is caught here
    // too.
    try {
        ApiClient.repo.setCoverPhoto(detail.id, photo.id)
        reload(id, detailState, commentsState, achievementsState)
    } catch (e: Exception) {
        // A null message sets errorState to null.
        errorState.value = e.message
    }
}
