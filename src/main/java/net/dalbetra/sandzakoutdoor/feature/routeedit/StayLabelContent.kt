/*
 * Shows the localized stay label in the injected secondary text color within a row.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

internal class StayLabelContent(private val colors: AppColors) {
    @Composable
    fun RowScope.Content() {
        Text(stringResource(R.string.routeedit_stay), color = colors.textSecondary)
    }
}
