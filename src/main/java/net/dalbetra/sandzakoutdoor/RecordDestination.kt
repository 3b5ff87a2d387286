/*
 * Renders RecordScreen from the nav controller alone, taking no arguments from the back stack
 * entry.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.record.RecordScreen

class RecordDestination(private val navController: NavHostController) {
  /**
   * Marked composable, so it may only be called from other composable code.
   */
  @Composable
  operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
      RecordScreen(navController)
  }
}
