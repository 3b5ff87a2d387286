/*
 * Draws the back arrow, labelled for accessibility by a localized string and tinted with the
 * theme's textPrimary color.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun RouteEditBackIcon(c: AppColors) {
    // The AutoMirrored variant flips the arrow for right-to-left layouts.
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.routeedit_back),
        tint = c.textPrimary
    )
}
