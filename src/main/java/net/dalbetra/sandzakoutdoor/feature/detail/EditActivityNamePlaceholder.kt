/*
 * Renders the name field's hint from a string resource, in the theme's tertiary text color and the
 * same body style as typed text.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

internal class EditActivityNamePlaceholder(
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        Text(stringResource(R.string.edit_name_placeholder), color = colors.textTertiary, style = AppType.body)
    }
}
