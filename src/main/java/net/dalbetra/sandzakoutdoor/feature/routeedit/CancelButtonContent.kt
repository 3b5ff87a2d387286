/*
 * Draws the localized routeedit_cancel label in the palette's textSecondary color; as a RowScope
 * extension it can only be called within a RowScope, such as a button's content slot.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun RowScope.CancelButtonContent(c: AppColors) {
    Text(stringResource(R.string.routeedit_cancel), color = c.textSecondary)
}
