package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.RouteStatus
import net.dalbetra.sandzakoutdoor.data.SurfaceClass
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Stateless action panel: every button only invokes its callback, and which buttons appear depends
 * on the permission flags and the route's status key.
 */
@Composable
private fun RouteActions(
    canEdit: Boolean,
    canReview: Boolean,
    allowApproval: Boolean,
    canSubmit: Boolean,
    statusKey: String?,
    surfaceKey: String?,
    rejectionReason: String?,
    isBusy: Boolean,
    onEdit: () -> Unit,
    onMarkSurface: () -> Unit,
    onRouteMarkers: () -> Unit,
    onFollow: () -> Unit,
    onSubmit: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onExport: () -> Unit
) {
    val colors = Theme.colors
    Column(
        verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
        horizontalAlignment = Alignment.Start
    ) {
        // Status badges row
        Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
            SurfaceClass.from(surfaceKey)?.let { surface ->
                DetailBadge(stringResource(surface.labelRes), colors.textSecondary)
            }
            // A key that RouteStatus.from does not map produces no status badge at all.
            RouteStatus.from(statusKey)?.let { status ->
                // Editors see every state. Everyone else only sees the Approved chip on an
                // approved route.
                if (canEdit || status == RouteStatus.APPROVED) {
                    // This `when` is used as a value, so it must cover every RouteStatus; adding a
                    // status requires a colour here.
                    val color = when (status) {
                        RouteStatus.APPROVED -> colors.accent
                        RouteStatus.PENDING -> colors.warning
                        RouteStatus.REJECTED -> colors.danger
                        RouteStatus.PRIVATE -> colors.textTertiary
                    }
                    DetailBadge(stringResource(status.labelRes), color)
                }
            }
        }

        // Rejection reason, shown to the editor only
        if (canEdit && statusKey == "rejected" && !rejectionReason.isNullOrBlank()) {
            Text(rejectionReason, color = colors.danger, style = AppType.caption)
        }

        // Navigate — always shown.
        PrimaryButton(stringResource(R.string.leader_follow_route), icon = Icons.Filled.Navigation, onClick = onFollow)

        if (canEdit) {
            PrimaryButton(stringResource(R.string.leader_edit_route), icon = Icons.Filled.Edit,
                onClick = onEdit)
            PrimaryButton(stringResource(R.string.leader_mark_surface), icon = Icons.Filled.Edit,
                onClick = onMarkSurface)
        }

        if (canReview) {
            PrimaryButton(stringResource(R.string.leader_route_markers), icon = Icons.Filled.Place,
                onClick = onRouteMarkers)
        }

        // Submit for review: show on a never-submitted (null), private, or rejected route.
        // Do not show it while pending.
        if ((canSubmit || canReview) &&
            (statusKey == "private" || statusKey == "rejected" || statusKey == null)) {
            // Reviewers see this too, even without canSubmit. The raw status string is compared,
            // so a key other than these three hides the button. Disabled while busy so a second
            // tap cannot start another request.
            PrimaryButton(stringResource(R.string.leader_submit_for_review), icon = Icons.Filled.Send,
                enabled = !isBusy, onClick = onSubmit)
        }

        // Review: approve or reject a pending route. Submitters see this only once they
        // are allowed to approve.
        if (canReview && statusKey == "pending" && (!canSubmit || allowApproval)) {
            // Hidden from a submitter who is also a reviewer until allowApproval is set. Otherwise
            // it is shown to any reviewer while the route is pending.
            Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                // Equal weights split the row evenly between Approve and Reject.
                PrimaryButton(stringResource(R.string.leader_approve), modifier = Modifier.weight(1f),
                    enabled = !isBusy, onClick = onApprove)
                PrimaryButton(stringResource(R.string.leader_reject), modifier = Modifier.weight(1f),
                    enabled = !isBusy, onClick = onReject)
            }
        }

        // Export is shown for every status and stays enabled while busy.
        PrimaryButton(stringResource(R.string.leader_export_gpx_fit), icon = Icons.Filled.Download, onClick = onExport)
    }
}
