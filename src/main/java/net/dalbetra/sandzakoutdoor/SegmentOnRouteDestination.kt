/*
 * Renders SegmentOnRouteScreen for a back stack entry, giving it the nav controller together with
 * the entry's id and name arguments.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.routeedit.SegmentOnRouteScreen

class SegmentOnRouteDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
      SegmentOnRouteScreen(
          navController,
          backStackEntry.arguments!!.getString("id")!!,
          backStackEntry.arguments!!.getString("name")!!,
      )
  }
}
