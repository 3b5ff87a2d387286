/*
 * Sends a reject review for a segment or a route, reports the result in a snackbar and clears the
 * busy flag. On success routeStatus becomes rejected; on failure it shows the ApiException message
 * or a generic failure string.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException

internal suspend fun rejectAction(
    kind: String,
    id: String,
    note: String,
    snackbar: SnackbarHostState,
    context: Context,
    routeStatus: MutableState<String?>,
    actionBusy: MutableState<Boolean>,
) {
    runCatching {
        // Only the exact string segment goes to reviewSegment, so every other kind is rejected as
        // a route.
        if (kind == "segment") {
            ApiClient.repo.reviewSegment(id, "reject", note)
        } else {
            ApiClient.repo.reviewRoute(id, "reject", note)
        }
    }.onSuccess {
        routeStatus.value = "rejected"
        snackbar.showSnackbar(context.getString(R.string.leader_rejected))
    }.onFailure { e ->
        snackbar.showSnackbar((e as? ApiException)?.message ?: context.getString(R.string.leader_failed))
    }
    // Reached after either outcome because runCatching absorbs the error, and only after
    // showSnackbar returns, which waits until the message is dismissed.
    actionBusy.value = false
}
