/*
 * Draws the send icon labelling the review-submit action, auto-mirrored for right-to-left layouts
 * and tinted with the theme's primary text colour.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun ActivityDetailSubmitIcon(c: AppColors) {
    Icon(
        Icons.AutoMirrored.Filled.Send,
        contentDescription = stringResource(R.string.detail_submit_review),
        tint = c.textPrimary
    )
}
