/*
 * Renders the localized cancel label in the theme's secondary text color and body style.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

internal class EditActivityCancelLabel(
    private val colors: AppColors,
) {
    /**
     * Taking a RowScope lets callers invoke this from row-scoped content such as a button's body.
     * The scope itself is never read.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(stringResource(R.string.detail_cancel), color = colors.textSecondary, style = AppType.body)
    }
}
