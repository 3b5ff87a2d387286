/*
 * Turns the favorites screen into a navigation destination by passing the controller given at
 * construction to FavoritesScreen.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.favorites.FavoritesScreen

internal class FavoritesDestination(private val nav: NavHostController) {
    /**
     * Reads nothing from the entry, so each visit shows the same screen.
     */
    @Composable fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        FavoritesScreen(nav)
    }
}
