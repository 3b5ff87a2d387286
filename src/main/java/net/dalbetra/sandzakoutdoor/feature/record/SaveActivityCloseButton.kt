/*
 * Shows a close icon button whose click passes pendingId, onDismiss and context to
 * discardAndClose.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun SaveActivityCloseButton(
    pendingId: String?,
    context: Context,
    onDismiss: () -> Unit,
    colors: AppColors,
) {
    // A null pendingId is passed through unchanged, so discardAndClose handles that case.
    IconButton(onClick = { discardAndClose(pendingId, onDismiss, context) }) {
        // The icon carries the cancel string as its label, so screen readers announce it.
        Icon(
            Icons.Filled.Close,
            contentDescription = stringResource(R.string.record_cancel_action),
            tint = colors.textPrimary,
        )
    }
}
