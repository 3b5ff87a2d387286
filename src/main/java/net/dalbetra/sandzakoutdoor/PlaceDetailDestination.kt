/*
 * Renders PlaceDetailScreen for a back stack entry, passing the nav controller with the entry's id
 * and name arguments.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.explore.PlaceDetailScreen

class PlaceDetailDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
      PlaceDetailScreen(
          navController,
          backStackEntry.arguments!!.getString("id")!!,
          backStackEntry.arguments!!.getString("name")!!,
      )
  }
}
