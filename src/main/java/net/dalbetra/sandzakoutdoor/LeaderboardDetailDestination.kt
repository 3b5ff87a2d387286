/*
 * Renders LeaderboardDetailScreen, passing the nav controller and then the entry's kind, id and
 * title arguments in that order.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.leaderboard.LeaderboardDetailScreen

class LeaderboardDetailDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
      LeaderboardDetailScreen(
          navController,
          backStackEntry.arguments!!.getString("kind")!!,
          backStackEntry.arguments!!.getString("id")!!,
          backStackEntry.arguments!!.getString("title")!!,
      )
  }
}
