/*
 * Deletes an activity photo on the server, then removes it from the observed photo list, reporting
 * any failure through the error state.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ActivityPhoto
import net.dalbetra.sandzakoutdoor.data.ApiClient

suspend fun deletePhoto(
    detail: ActivityDetail,
    photo: ActivityPhoto,
    photos: MutableState<List<ActivityPhoto>>,
    error: MutableState<String?>,
) {
    try {
        ApiClient.repo.deleteActivityPhoto(detail.id, photo.id)
        // Drop the deleted photo from the local list
        photos.value = photos.value.filter { it.id != photo.id }
    } catch (e: Exception) {
        // On failure the photo list is left untouched, and a null exception message leaves the
        // error state null.
        error.value = e.message
    }
}
