/*
 * Renames a route or a segment on the server and then copies the new name into both the segment
 * name and the displayed title states. A segment is patched with a payload that sets only the
 * name. On failure both states keep their old values and the snackbar shows the ApiException
 * message or a generic failure string.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.data.PatchSegmentPayload

internal suspend fun renameAction(
    kind: String,
    id: String,
    newName: String,
    snackbar: SnackbarHostState,
    context: Context,
    segName: MutableState<String>,
    displayTitle: MutableState<String>,
    actionBusy: MutableState<Boolean>,
) {
    runCatching {
        // Here only route picks the route call, the reverse of rejectAction, so any other kind is
        // patched as a segment.
        if (kind == "route") {
            ApiClient.repo.renameRoute(id, newName)
        } else {
            ApiClient.repo.patchSegment(id, PatchSegmentPayload(name = newName))
        }
    }.onSuccess {
        // Both states change only after the server accepts the new name, so the screen never shows
        // a name that failed to save.
        segName.value = newName
        displayTitle.value = newName
        snackbar.showSnackbar(context.getString(R.string.leader_renamed))
    }.onFailure { e ->
        snackbar.showSnackbar((e as? ApiException)?.message ?: context.getString(R.string.leader_failed))
    }
    // Runs on success and on failure, but only after the snackbar has been dismissed.
    actionBusy.value = false
}
