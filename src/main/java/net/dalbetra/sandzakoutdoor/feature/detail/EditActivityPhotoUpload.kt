/*
 * Reads an image from a content Uri, uploads its bytes, links the returned URL to the activity and
 * appends the new photo to the caller's Compose list. The busy flag is raised first and cleared in
 * finally, so it also drops when the upload fails.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ActivityPhoto
import net.dalbetra.sandzakoutdoor.data.ApiClient

internal suspend fun uploadEditActivityPhoto(
    context: Context,
    uri: Uri,
    detail: ActivityDetail,
    photoBusy: MutableState<Boolean>,
    error: MutableState<String?>,
    photos: MutableState<List<ActivityPhoto>>,
) {
    photoBusy.value = true
    error.value = null
    try {
        // A null stream throws here, so the catch below shows the upload-failed text.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IllegalStateException(context.getString(R.string.detail_upload_failed))
        val rawUrl = ApiClient.repo.uploadPhoto(bytes, "photo.jpg", "image/jpeg")
        val photoId = ApiClient.repo.addActivityPhoto(detail.id, rawUrl)
        // The first photo added becomes the cover
        photos.value = photos.value + ActivityPhoto(photoId, rawUrl, photos.value.isEmpty())
    } catch (e: Exception) {
        error.value = e.message ?: context.getString(R.string.detail_upload_failed)
    } finally {
        photoBusy.value = false
    }
}
