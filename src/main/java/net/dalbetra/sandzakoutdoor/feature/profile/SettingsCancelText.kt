/*
 * Renders the localized cancel label as plain text, colored with the secondary text color from the
 * passed-in palette.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun SettingsCancelText(colors: AppColors) {
    Text(
        stringResource(R.string.detail_cancel),
        color = colors.textSecondary,
    )
}
