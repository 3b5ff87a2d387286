/*
 * Draws the filled refresh icon tinted with the theme's secondary text color; the instance itself
 * is called as a composable through invoke.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

/** Refresh icon shown in the session picker dialog. */
internal class SessionPickerRefreshIcon(private val colors: AppColors) {
    @Composable
    operator fun invoke() {
        // A null contentDescription leaves the icon unannounced by accessibility services.
        Icon(
            Icons.Filled.Refresh, contentDescription = null, tint = colors.textSecondary
        )
    }
}
