/*
 * Wraps a close icon button in a class that implements the composable function type, so an
 * instance can be passed wherever a composable lambda slot is expected.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

/**
 * Close button for the sheet; its content description comes from record_done, and each tap calls
 * onDismiss.
 */
internal class SheetCloseButton(
    private val onDismiss: () -> Unit,
    private val colors: AppColors
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The tap goes straight to onDismiss, and the icon takes the primary text color.
        IconButton(onClick = onDismiss) {
            Icon(Icons.Filled.Close,
                contentDescription = stringResource(R.string.record_done),
                tint = colors.textPrimary)
        }
    }
}
