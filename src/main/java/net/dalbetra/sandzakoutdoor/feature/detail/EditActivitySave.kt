/*
 * Sends the edited title, description, visibility and bike for this activity to the server and
 * calls onDone only if that succeeds. A failure is stored in the error state instead of being
 * thrown, and busy is cleared in finally either way.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import android.content.Context

import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.UpdateActivityPayload
import net.dalbetra.sandzakoutdoor.data.Visibility

internal suspend fun saveEditActivity(
    detail: ActivityDetail,
    onDone: () -> Unit,
    context: Context,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    title: MutableState<String>,
    description: MutableState<String>,
    visibility: MutableState<Visibility>,
    bikeId: MutableState<String?>,
) {
    busy.value = true
    error.value = null
    try {
        // Only the title is trimmed. The third field is always null, and the last flag is true
        // exactly when bikeId is null.
        ApiClient.repo.updateActivity(
            detail.id,
            UpdateActivityPayload(
                title.value.trim(),
                description.value,
                null,
                visibility.value.raw,
                bikeId.value,
                bikeId.value == null,
            ),
        )
        onDone()
    } catch (e: Exception) {
        error.value = e.message ?: context.getString(R.string.edit_save_error)
    } finally {
        busy.value = false
    }
}
