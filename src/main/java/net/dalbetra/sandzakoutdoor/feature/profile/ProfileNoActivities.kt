/*
 * Renders the profile_no_activities string as a full-width, centered caption item in a lazy list,
 * tinted with the tertiary text color.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
internal fun LazyItemScope.profileNoActivities(c: AppColors) {
    // The full-width modifier lets TextAlign.Center work across the row; without it the text takes
    // only its own width, so centering has no visible effect.
    Text(
        stringResource(R.string.profile_no_activities),
        Modifier.fillMaxWidth().padding(vertical = Theme.Space.md),
        color = c.textTertiary,
        style = AppType.caption,
        textAlign = TextAlign.Center,
    )
}
