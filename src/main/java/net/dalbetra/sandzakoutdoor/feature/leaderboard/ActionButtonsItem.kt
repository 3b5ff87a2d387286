/*
 * Renders one lazy-list item whose review buttons depend on shared Compose state, so each change
 * to owner, moderator, status or busy state redraws it. The submit and approve buttons first set
 * the shared busy flag and then launch a suspend helper on the given scope. Each helper gets the
 * id, snackbar host, context and the same status and busy state objects. The reject button
 * launches nothing and only raises the reject flag for whatever reads showRejectState.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// Owner can submit a private or rejected route for review; moderators approve or reject pending ones.
internal class ActionButtonsItem(
    private val scope: CoroutineScope,
    private val id: String,
    private val context: Context,
    private val isOwnerState: MutableState<Boolean>,
    private val routeStatusState: MutableState<String?>,
    private val actionBusyState: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
    private val isModeratorState: MutableState<Boolean>,
    private val showRejectState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
        ) {
            // Status is compared as a raw string, so a null or any other value hides this button.
            // For example, an owner sees it with "rejected" but not with "pending".
            if (isOwnerState.value && (routeStatusState.value == "private" || routeStatusState.value == "rejected")) {
                PrimaryButton(
                    title = stringResource(R.string.leader_submit_for_review),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !actionBusyState.value,
                    onClick = remember(scope, id, context) { {
                        // Setting busy before the launch makes every button in this item render
                        // disabled while the request runs.
                        actionBusyState.value = true
                        scope.launch {
                            submitForReview(id, snackbar, context, routeStatusState, actionBusyState)
                        }
                    } },
                )
            }
            // The status cannot equal "pending" and "private" or "rejected" at once, so at most
            // one of the two button groups shows, even for a user who is both owner and moderator.
            if (isModeratorState.value && routeStatusState.value == "pending") {
                // Each button gets weight 1f inside this Row, so the two share the width equally.
                Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    PrimaryButton(
                        title = stringResource(R.string.leader_approve),
                        modifier = Modifier.weight(1f),
                        enabled = !actionBusyState.value,
                        onClick = remember(scope, id, context) { {
                            actionBusyState.value = true
                            scope.launch {
                                approveEntry(id, snackbar, context, routeStatusState, actionBusyState)
                            }
                        } },
                    )
                    // Reject neither sets the busy flag nor launches work, and its unkeyed
                    // remember keeps one lambda for as long as this composition lasts.
                    PrimaryButton(
                        title = stringResource(R.string.leader_reject),
                        modifier = Modifier.weight(1f),
                        enabled = !actionBusyState.value,
                        onClick = remember { { showRejectState.value = true } },
                    )
                }
            }
        }
    }
}

/** Submits the segment for review (the owner's button). */
private suspend fun submitForReview(
    id: String, snackbar: SnackbarHostState, context: Context, routeStatus: MutableState<String?>, actionBusy: MutableState<Boolean>,
) = SubmitSegmentAction(id, snackbar, context, routeStatus, actionBusy).submit()

/** Approves the segment under review (a moderator's button). */
private suspend fun approveEntry(
    id: String, snackbar: SnackbarHostState, context: Context, routeStatus: MutableState<String?>, actionBusy: MutableState<Boolean>,
) = ApproveSegmentAction(id, snackbar, context, routeStatus, actionBusy).approve()
