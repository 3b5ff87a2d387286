/*
 * Shows the localized delete label in the theme's danger colour. The invoke operator is a RowScope
 * extension, so it can only be called where a RowScope receiver is available, such as a button's
 * content.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

internal class DeleteButtonLabel(
    private val colors: AppColors,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            stringResource(R.string.detail_delete),
            color = colors.danger,
        )
    }
}
