package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.feature.routeedit.RouteExport
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
private fun DetailBadge(text: String, color: Color) {
    Text(
        text,
        color = color,
        style = AppType.caption,
        modifier = Modifier
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = Theme.Space.sm, vertical = 4.dp),
    )
}

@Composable
private fun RejectDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    val colors = Theme.colors
    // The note lives only while the dialog is composed, so reopening it starts blank.
    var note by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.surface,
        title = { Text(stringResource(R.string.leader_reject_route), color = colors.textPrimary) },
        text = {
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.leader_reject_reason)) },
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(note) }) {
                Text(stringResource(R.string.leader_reject_route), color = colors.accent, style = AppType.button)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.dialog_cancel), color = colors.accent, style = AppType.button)
            }
        },
    )
}

@Composable
private fun ExportDialog(onDismiss: () -> Unit, onPick: (RouteExport.Format) -> Unit) {
    val colors = Theme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.surface,
        title = { Text(stringResource(R.string.leader_export_route), color = colors.textPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                // One button per Format entry, in declaration order, so a new entry shows up here
                // without changing this dialog.
                RouteExport.Format.entries.forEach { format ->
                    PrimaryButton(text = stringResource(format.labelRes), onClick = { onPick(format) })
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.dialog_cancel), color = colors.accent, style = AppType.button)
            }
        },
    )
}
