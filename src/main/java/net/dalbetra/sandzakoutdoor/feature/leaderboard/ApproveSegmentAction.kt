/*
 * Asks the API repository to approve one segment, then writes the result into caller-owned state:
 * route status on success, a snackbar message either way.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException

/** Approves a segment under review and reports the outcome in a snackbar. */
internal class ApproveSegmentAction(
    private val id: String,
    private val snackbar: SnackbarHostState,
    private val context: Context,
    private val routeStatus: MutableState<String?>,
    private val actionBusy: MutableState<Boolean>,
) {
    suspend fun approve() {
        // On failure only an ApiException's message is shown; any other error, or a null message,
        // gets the generic text.
        runCatching { ApiClient.repo.reviewSegment(id, "approve") }
            .onSuccess {
                routeStatus.value = "approved"
                snackbar.showSnackbar(context.getString(R.string.leader_segment_approved))
            }
            .onFailure { error ->
                snackbar.showSnackbar((error as? ApiException)?.message ?: context.getString(R.string.leader_failed))
            }
        // Cleared after either branch; since showSnackbar suspends until dismissed, this happens
        // only once the message goes away.
        actionBusy.value = false
    }
}
