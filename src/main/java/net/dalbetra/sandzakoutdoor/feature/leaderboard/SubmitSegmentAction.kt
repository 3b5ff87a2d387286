/*
 * Submits one segment for review via the API repository, marks the caller's route status pending
 * on success, shows a snackbar either way, then clears the busy flag.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException

/** Submits a segment for review and reports the outcome in a snackbar. */
internal class SubmitSegmentAction(
    private val id: String,
    private val snackbar: SnackbarHostState,
    private val context: Context,
    private val routeStatus: MutableState<String?>,
    private val actionBusy: MutableState<Boolean>,
) {
    suspend fun submit() {
        runCatching { ApiClient.repo.submitSegment(id) }
            .onSuccess {
                // Status is set before the snackbar call, which suspends until the message is
                // dismissed.
                routeStatus.value = "pending"
                snackbar.showSnackbar(context.getString(R.string.leader_sent_for_review))
            }
            .onFailure { error ->
                snackbar.showSnackbar((error as? ApiException)?.message ?: context.getString(R.string.leader_failed))
            }
        // Reached after either branch, so a failed submit still frees the busy flag.
        actionBusy.value = false
    }
}
