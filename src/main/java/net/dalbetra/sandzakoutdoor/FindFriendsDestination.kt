/*
 * Turns the find-friends screen into a navigation destination by passing the controller given at
 * construction to FindFriendsScreen.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.social.FindFriendsScreen

internal class FindFriendsDestination(private val nav: NavHostController) {
    /**
     * Takes no arguments from the entry, so the screen opens the same way every time.
     */
    @Composable fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        FindFriendsScreen(nav)
    }
}
