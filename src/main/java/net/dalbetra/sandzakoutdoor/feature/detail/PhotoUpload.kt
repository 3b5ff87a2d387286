/*
 * Reads a picked image from a content URI, uploads it, attaches the returned URL to the activity,
 * and then refreshes the screen's state. Progress and errors go through the passed MutableState
 * holders, so the composable that launches this coroutine can observe them.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityAchievements
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Comment

internal suspend fun uploadPhotoAndReload(
    context: Context,
    uri: Uri,
    id: String,
    uploading: MutableState<Boolean>,
    error: MutableState<String?>,
    detail: MutableState<ActivityDetail?>,
    comments: MutableState<List<Comment>>,
    achievements: MutableState<ActivityAchievements?>,
) {
    uploading.value = true
    error.value = null
    try {
        // If the resolver returns no stream, that counts as a failure and ends in the catch below
        // with the localized message.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IllegalStateException(context.getString(R.string.detail_upload_failed))
        val repo = ApiClient.repo
        val url = repo.uploadPhoto(bytes, "photo.jpg", "image/jpeg")
        repo.addActivityPhoto(id, url)
        reload(id, detail, comments, achievements)
    } catch (e: Exception) {
        // Failures from reading, uploading, attaching or reloading all land here, and a null
        // message falls back to the generic upload text.
        error.value = e.message ?: context.getString(R.string.detail_upload_failed)
    } finally {
        // This clears the flag on success and on failure alike.
        uploading.value = false
    }
}
