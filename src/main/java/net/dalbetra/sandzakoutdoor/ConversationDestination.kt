/*
 * Renders ConversationScreen for a back stack entry, passing the nav controller plus the entry's
 * username and name arguments.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.messages.ConversationScreen

class ConversationDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
      ConversationScreen(
          navController,
          backStackEntry.arguments!!.getString("username")!!,
          backStackEntry.arguments!!.getString("name")!!,
      )
  }
}
