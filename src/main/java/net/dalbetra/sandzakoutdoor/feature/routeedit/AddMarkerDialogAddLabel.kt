/*
 * Shows the localized add label in the theme's accent color, and the RowScope receiver restricts
 * calls to row content such as a button's.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun RowScope.AddMarkerDialogAddLabel(colors: AppColors) {
    Text(
        stringResource(R.string.routeedit_add),
        color = colors.accent,
    )
}
