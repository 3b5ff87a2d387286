/*
 * Shows the screen title from a held state, so assigning a new value to displayTitleState
 * recomposes the text.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.runtime.Composable
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

internal class LeaderboardDetailScreenTitleText(
    internal val colors: AppColors,
    internal val displayTitleState: androidx.compose.runtime.MutableState<String>,
) {
  @Composable
  fun invoke() {
    androidx.compose.material3.Text(
            text = displayTitleState.value,
            color = colors.textPrimary,
            maxLines = 1,
            style = AppType.headline,
    )
  }
}
