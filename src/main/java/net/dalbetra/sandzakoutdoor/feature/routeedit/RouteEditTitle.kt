/*
 * Shows the route name as a one-line headline, falling back to a localized edit-route title when
 * the name is blank.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

@Composable
internal fun RouteEditTitle(routeName: String, c: AppColors) {
    // isBlank counts whitespace as blank, so a name of "  " also shows the fallback title.
    Text(
        text = if (routeName.isBlank()) stringResource(R.string.routeedit_edit_route_title) else routeName,
        color = c.textPrimary,
        maxLines = 1,
        style = AppType.headline
    )
}
