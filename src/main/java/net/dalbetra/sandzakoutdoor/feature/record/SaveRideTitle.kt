/*
 * Shows the localized save-ride heading in the caller's primary text color and the headline style.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

@Composable
internal fun SaveRideTitle(colors: AppColors) {
    Text(
        stringResource(R.string.record_save_ride),
        color = colors.textPrimary,
        style = AppType.headline,
    )
}
