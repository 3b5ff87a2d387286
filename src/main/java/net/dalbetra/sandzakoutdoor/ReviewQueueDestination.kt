/*
 * Opens the review queue from a back stack entry by reading a "kind" argument and passing it with
 * the controller to ReviewQueueScreen.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.routeedit.ReviewQueueScreen

internal class ReviewQueueDestination(private val nav: NavHostController) {
    @Composable fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // If the arguments bundle or the "kind" key is missing, the value falls back to "route".
        val kind = entry.arguments?.getString("kind") ?: "route"
        ReviewQueueScreen(nav, kind)
    }
}
