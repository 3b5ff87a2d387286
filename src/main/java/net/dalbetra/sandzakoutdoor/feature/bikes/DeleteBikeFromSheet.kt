package net.dalbetra.sandzakoutdoor.feature.bikes

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Bike

internal suspend fun deleteBikeFromSheet(
    bike: Bike?,
    onDone: () -> Unit,
    context: android.content.Context,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
) {
    busy.value = true
    error.value = null
    try {
        // bike must be non-null. Otherwise !! throws before any request is made, and the exception
        // is reported through error like a failed delete.
        ApiClient.repo.deleteBike(bike!!.id)
        onDone()
    } catch (e: Exception) {
        // Busy is only cleared on failure; on success the sheet is closed by onDone.
        error.value = e.message ?: context.getString(R.string.bikes_delete_error)
        busy.value = false
    }
}
