/*
 * Shows the action controls for one leaderboard route and connects each control to navigation,
 * repository calls or dialog flags. All state lives in the MutableState holders passed to the
 * constructor. Each call reads them for display and writes actionBusy, routeStatus, showReject and
 * showExport back. Edit, surface, marker and follow actions navigate with the route id and title.
 * Submit and approve launch a repository request on the supplied scope, report the result in the
 * snackbar and mark the route busy while it runs.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.ui.Routes

// List item of the leaderboard detail screen that shows the route actions.
internal class RouteActionsItem(
    private val nav: NavController,
    private val id: String,
    private val title: String,
    private val scope: CoroutineScope,
    private val context: Context,
    private val canEdit: MutableState<Boolean>,
    private val isModerator: MutableState<Boolean>,
    private val isSuperadmin: MutableState<Boolean>,
    private val isOwner: MutableState<Boolean>,
    private val routeStatus: MutableState<String?>,
    private val surfaceClass: MutableState<String?>,
    private val reviewNote: MutableState<String?>,
    private val actionBusy: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
    private val showReject: MutableState<Boolean>,
    private val showExport: MutableState<Boolean>,
) {
    @Composable
    fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Reading each value here subscribes this composition to those states, so any change
        // recomposes the item, while RouteActions itself receives plain values.
        val canEditResolved = canEdit.value
        val isModeratorResolved = isModerator.value
        val isSuperadminResolved = isSuperadmin.value
        val isOwnerResolved = isOwner.value
        val routeStatusResolved = routeStatus.value
        val surfaceClassResolved = surfaceClass.value
        val reviewNoteResolved = reviewNote.value
        val actionBusyResolved = actionBusy.value
        // Keying remember on nav, id and title keeps the same lambda across recompositions until
        // one of them changes.
        val onEditRoute = remember(nav, id, title) { { nav.navigate(Routes.routeEdit(id, title)) } }
        val onEditSurface = remember(nav, id, title) { { nav.navigate(Routes.surfaceEdit(id, title)) } }
        val onManageMarkers = remember(nav, id, title) { { nav.navigate(Routes.routeMarkers(id, title)) } }
        val onStartFollow = remember(nav, id, title) { { nav.navigate(Routes.routeFollow(id, title)) } }
        // actionBusy becomes true before launching, so the busy flag is set in the same frame as
        // the tap rather than after the coroutine starts.
        val onSubmitForReview: () -> Unit = remember(scope, id, context) {
            { actionBusy.value = true
              scope.launch {
                  // runCatching turns any thrown error into the failure branch, which shows the
                  // ApiException message when there is one and the generic failure string
                  // otherwise.
                  runCatching { ApiClient.repo.submitRoute(id) }
                      .onSuccess { routeStatus.value = "pending"; snackbar.showSnackbar(context.getString(R.string.leader_sent_for_review)) }
                      .onFailure { snackbar.showSnackbar((it as? ApiException)?.message ?: context.getString(R.string.leader_failed)) }
                  // Runs after either branch, but only once showSnackbar returns, and showSnackbar
                  // suspends until the snackbar is dismissed, so actionBusy stays true for that
                  // whole time.
                  actionBusy.value = false
              }
            }
        }
        val onApprove: () -> Unit = remember(scope, id, context) {
            { actionBusy.value = true
              scope.launch {
                  // On success, routeStatus is set locally to "approved" without reloading the
                  // route.
                  runCatching { ApiClient.repo.reviewRoute(id, "approve") }
                      .onSuccess { routeStatus.value = "approved"; snackbar.showSnackbar(context.getString(R.string.leader_route_approved)) }
                      .onFailure { snackbar.showSnackbar((it as? ApiException)?.message ?: context.getString(R.string.leader_failed)) }
                  actionBusy.value = false
              }
            }
        }
        // Only opens the reject dialog flag, with no request and no change to actionBusy.
        val onReject = remember { { showReject.value = true } }
        // Likewise only sets the export flag, leaving any GPX work to whatever observes
        // showExport.
        val onExportGpx = remember { { showExport.value = true } }
        RouteActions(
            canEdit = canEditResolved,
            isModerator = isModeratorResolved,
            isSuperadmin = isSuperadminResolved,
            isOwner = isOwnerResolved,
            routeStatus = routeStatusResolved,
            surfaceClass = surfaceClassResolved,
            reviewNote = reviewNoteResolved,
            actionBusy = actionBusyResolved,
            onEditRoute = onEditRoute,
            onEditSurface = onEditSurface,
            onManageMarkers = onManageMarkers,
            onStartFollow = onStartFollow,
            onSubmitForReview = onSubmitForReview,
            onApprove = onApprove,
            onReject = onReject,
            onExportGpx = onExportGpx,
        )
    }
}
