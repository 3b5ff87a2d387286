/*
 * Opens the route-follow screen from a back stack entry by reading its "id" and "name" string
 * arguments.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.routeedit.RouteFollowScreen

internal class RouteFollowDestination(private val nav: NavHostController) {
    @Composable fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Both arguments are required: a missing bundle or a missing key makes the !! throw
        // NullPointerException during composition.
        val id = entry.arguments!!.getString("id")!!
        val name = entry.arguments!!.getString("name")!!
        RouteFollowScreen(nav, id, name)
    }
}
