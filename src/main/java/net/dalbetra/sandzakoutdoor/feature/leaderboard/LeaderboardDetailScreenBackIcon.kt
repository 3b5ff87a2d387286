/*
 * Draws the back-arrow icon for the leaderboard detail screen, tinted with the theme's primary
 * text colour.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

internal class LeaderboardDetailScreenBackIcon(
    internal val colors: AppColors,
) {
  @Composable
  fun invoke() {
    // The auto-mirrored arrow flips in right-to-left layouts, and the localized description gives
    // screen readers a label for the icon.
    androidx.compose.material3.Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(net.dalbetra.sandzakoutdoor.R.string.leader_back),
            tint = colors.textPrimary,
    )
  }
}
