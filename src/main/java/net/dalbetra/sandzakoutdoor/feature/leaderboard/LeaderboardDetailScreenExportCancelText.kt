/*
 * Shows the localized cancel label in the secondary text colour inside a row supplied by the
 * caller, which places it among its sibling items.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

internal class LeaderboardDetailScreenExportCancelText(
    internal val colors: AppColors,
) {
  @Composable
  fun invoke(rowScope: RowScope) {
    androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(net.dalbetra.sandzakoutdoor.R.string.leader_cancel),
            color = colors.textSecondary,
    )
  }
}
