/*
 * Saves the sheet's edits through the repository, creating a bike when isNew and otherwise
 * updating the given one; the busy and error states report progress to the sheet.
 */
package net.dalbetra.sandzakoutdoor.feature.bikes

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Bike
import net.dalbetra.sandzakoutdoor.data.UpdateBikePayload

internal suspend fun saveBikeFromSheet(
    isNew: Boolean,
    bike: Bike?,
    onDone: () -> Unit,
    context: android.content.Context,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
    name: androidx.compose.runtime.MutableState<String>,
    type: androidx.compose.runtime.MutableState<String>,
    retired: androidx.compose.runtime.MutableState<Boolean>,
) {
    busy.value = true
    error.value = null
    try {
        val trimmed = name.value.trim()
        // Create omits the retired flag. On update, a null bike makes !! throw, and the catch
        // reports that like any other failure.
        if (isNew) ApiClient.repo.createBike(trimmed, type.value)
        else ApiClient.repo.updateBike(
            bike!!.id,
            UpdateBikePayload(trimmed, type.value, retired.value),
        )
        onDone()
    } catch (e: Exception) {
        error.value = e.message ?: context.getString(R.string.bikes_save_error)
    } finally {
        // Busy is cleared after success as well, once onDone has run.
        busy.value = false
    }
}
