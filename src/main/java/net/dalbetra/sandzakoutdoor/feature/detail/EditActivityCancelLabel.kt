package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

internal class EditActivityCancelLabel(
    private val colors: AppColors,
) {
    /**
     * Accepts a RowScope so it fits a row-scoped content slot. The label uses the secondary text
     * colour in the shared body style.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        val stringRes: Int = R.string.detail_cancel
        val text: String = stringResource(stringRes)
        val style: TextStyle = AppType.body
        Text(text, color = colors.textSecondary, style = style)
    }
}
