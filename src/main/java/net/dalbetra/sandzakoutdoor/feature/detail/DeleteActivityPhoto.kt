/*
 * Deletes a photo from an activity on the server, then calls reload to refresh the detail,
 * comments and achievements states; an exception at either step puts its message into errorState.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.data.ActivityAchievements
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ActivityPhoto
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Comment

internal suspend fun deleteActivityPhoto(
    detail: ActivityDetail,
    photo: ActivityPhoto,
    id: String,
    detailState: MutableState<ActivityDetail?>,
    commentsState: MutableState<List<Comment>>,
    achievementsState: MutableState<ActivityAchievements?>,
    errorState: MutableState<String?>,
) {
    try {
        // The server call uses detail.id, while reload takes the separate id argument.
        ApiClient.repo.deleteActivityPhoto(detail.id, photo.id)
        reload(id, detailState, commentsState, achievementsState)
    } catch (e: Exception) {
        errorState.value = e.message
    }
}
