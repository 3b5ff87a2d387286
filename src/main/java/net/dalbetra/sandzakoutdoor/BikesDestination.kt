/*
 * Turns the bikes screen into a navigation destination by handing the stored controller to
 * BikesScreen.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.bikes.BikesScreen

internal class BikesDestination(private val nav: NavHostController) {
    /**
     * Ignores the back stack entry; as an extension on AnimatedContentScope, it needs that scope
     * as receiver.
     */
    @Composable fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        BikesScreen(nav)
    }
}
