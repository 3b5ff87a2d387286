/*
 * Draws the back-arrow icon for the activity detail screen; the auto-mirrored arrow flips in
 * right-to-left layouts, with a localized label and the theme's primary text tint.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun ActivityDetailBackIcon(c: AppColors) {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.detail_back),
        tint = c.textPrimary
    )
}
