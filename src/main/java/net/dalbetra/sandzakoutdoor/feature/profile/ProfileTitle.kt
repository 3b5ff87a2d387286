/*
 * Renders the localized profile_title string in headline style, using the primary text color of
 * the passed palette.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

@Composable
internal fun profileTitle(c: AppColors) {
    Text(stringResource(R.string.profile_title), color = c.textPrimary, style = AppType.headline)
}
