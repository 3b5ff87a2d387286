/*
 * Draws the top bar's back arrow, tinted with the theme's primary text colour and labelled from a
 * string resource for accessibility.
 */
package net.dalbetra.sandzakoutdoor.feature.bikes

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R

internal class BikesScreenBackIcon(
    private val colors: net.dalbetra.sandzakoutdoor.ui.theme.AppColors,
) {
    @Composable
    operator fun invoke() {
        // The auto-mirrored arrow flips in right-to-left layouts.
        androidx.compose.material3.Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            stringResource(R.string.bikes_back),
            tint = colors.textPrimary,
        )
    }
}
