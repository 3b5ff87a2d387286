/*
 * Renders LeaderboardScreen from the nav controller alone, reading no arguments from the back
 * stack entry.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.leaderboard.LeaderboardScreen

class LeaderboardDestination(private val navController: NavHostController) {
  /**
   * The invoke operator lets an instance be called directly like a composable lambda with the
   * scope and entry.
   */
  @Composable
  operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
      LeaderboardScreen(navController)
  }
}
