/*
 * Shows the localized cancel label in the theme's secondary text color rather than the accent, and
 * the RowScope receiver keeps calls inside row content.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun RowScope.AddMarkerDialogCancelLabel(colors: AppColors) {
    Text(
        stringResource(R.string.routeedit_cancel),
        color = colors.textSecondary,
    )
}
