/*
 * Turns the profile screen into a navigation destination by passing the stored controller to
 * ProfileScreen.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.profile.ProfileScreen

internal class ProfileDestination(private val nav: NavHostController) {
    /**
     * Reads nothing from the entry, so the screen takes no arguments.
     */
    @Composable fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        ProfileScreen(nav)
    }
}
