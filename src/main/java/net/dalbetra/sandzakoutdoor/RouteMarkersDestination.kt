/*
 * Renders RouteMarkersScreen for a back stack entry, passing the nav controller followed by the
 * entry's id and name arguments.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.routeedit.RouteMarkersScreen

class RouteMarkersDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
      RouteMarkersScreen(
          navController,
          backStackEntry.arguments!!.getString("id")!!,
          backStackEntry.arguments!!.getString("name")!!,
      )
  }
}
