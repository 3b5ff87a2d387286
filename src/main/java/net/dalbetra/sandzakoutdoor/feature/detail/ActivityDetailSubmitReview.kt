/*
 * Submits a review by calling the repository's saveAsRoute, reporting progress, success and
 * failure through Compose state holders the caller owns.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import android.content.Context
import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ApiClient

internal suspend fun submitReview(activityId: String, context: Context, sending: MutableState<Boolean>, detail: MutableState<ActivityDetail?>, showSentNotice: MutableState<Boolean>, error: MutableState<String?>) {
    // Stays true for the whole call; finally resets it whether the call succeeds or throws.
    sending.value = true
    try {
        val d = detail.value
        ApiClient.repo.saveAsRoute(activityId, d?.title ?: "", true)
        showSentNotice.value = true
    } catch (e: Exception) {
        // A localized fallback covers exceptions without a message.
        error.value = e.message ?: context.getString(R.string.detail_submit_failed)
    } finally {
        sending.value = false
    }
}
