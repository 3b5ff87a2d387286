/*
 * Localized exit label in the theme's danger color; the RowScope receiver limits calls to row
 * content such as a TextButton's.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun RowScope.RouteEditExitLabel(c: AppColors) {
    Text(stringResource(R.string.routeedit_exit), color = c.danger)
}
