/*
 * Renders FollowListScreen for a back stack entry from its username and mode arguments.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.social.FollowListScreen

class FollowListDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
      FollowListScreen(
          navController,
          backStackEntry.arguments!!.getString("username")!!,
          backStackEntry.arguments!!.getString("mode") == "followers",
      )
  }
}
