/*
 * Turns the messages screen into a navigation destination by passing the controller given at
 * construction to MessagesScreen.
 */
package net.dalbetra.sandzakoutdoor

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.dalbetra.sandzakoutdoor.feature.messages.MessagesScreen

internal class MessagesDestination(private val nav: NavHostController) {
    /**
     * Does not read the back stack entry, so the screen gets no arguments.
     */
    @Composable fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        MessagesScreen(nav)
    }
}
