/*
 * Localized stay label in the theme's textSecondary color; the RowScope receiver restricts it to
 * row content such as a button's.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun RowScope.RouteEditStayLabel(c: AppColors) {
    Text(stringResource(R.string.routeedit_stay), color = c.textSecondary)
}
