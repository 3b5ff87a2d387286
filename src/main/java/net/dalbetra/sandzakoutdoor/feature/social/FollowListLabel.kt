/*
 * Shows a headline-styled title in the theme's primary text color. The followers flag picks
 * between the followers label and the following label.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

internal class FollowListLabel(
    private val followers: Boolean,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        Text(
            stringResource(if (followers) R.string.user_stat_followers else R.string.user_stat_following),
            style = AppType.headline,
            color = colors.textPrimary,
        )
    }
}
