/*
 * Draws the hide/unhide toggle icon for an activity, choosing the glyph and its localized label
 * from the detail's hidden flag.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun ActivityDetailVisibilityIcon(detail: ActivityDetail, c: AppColors) {
    Icon(
        imageVector = if (detail.isHidden) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
        contentDescription = stringResource(
            if (detail.isHidden) R.string.detail_unhide else R.string.detail_hide
        ),
        tint = c.textPrimary
    )
}
