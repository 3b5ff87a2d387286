/*
 * Shows a heading from the record_friends string resource in the headline style, with its colour
 * taken from the palette passed in at construction, as a composable function object.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

internal class FriendPickerTitle(private val colors: AppColors) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(stringResource(R.string.record_friends),
            color = colors.textPrimary, style = AppType.headline)
    }
}
