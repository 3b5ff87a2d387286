/*
 * Draws the save (bookmark) icon for an activity, picking glyph and tint from whether the current
 * user has favorited it.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.ui.AppIcons
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun ActivityDetailSaveIcon(detail: ActivityDetail, c: AppColors) {
    // If favorited, the filled bookmark in accent colour; otherwise the outline in secondary text
    // colour.
    val icon = if (detail.iFavorited) AppIcons.bookmark else AppIcons.bookmarkOutline
    val description = stringResource(R.string.detail_save)
    Icon(
        icon,
        description,
        tint = if (detail.iFavorited) c.accent else c.textSecondary
    )
}
