/*
 * Draws the filled Material settings icon tinted with the primary text color, with a localized
 * content description so accessibility services can announce it.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun profileSettingsIcon(c: AppColors) {
    Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.profile_settings), tint = c.textPrimary)
}
