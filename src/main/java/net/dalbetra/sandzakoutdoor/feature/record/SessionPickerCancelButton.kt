/*
 * Renders the cancel button label in the theme's secondary text color; invoke is a RowScope
 * extension, so an instance can be called as row-scoped button content.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

/** Label of the session picker dialog's cancel button. */
internal class SessionPickerCancelButton(private val colors: AppColors) {
    @Composable
    operator fun RowScope.invoke() {
        Text(stringResource(R.string.record_cancel), color = colors.textSecondary)
    }
}
