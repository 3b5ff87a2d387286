/*
 * Renders one feed card and links its two taps to navigation. The composable builds one action per
 * tap and passes both to FeedCard. Each action navigates to the item's activity route, and the
 * second one also passes comments = true.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.data.FeedItem
import net.dalbetra.sandzakoutdoor.ui.Routes

internal class FeedCardContent(
    private val item: FeedItem,
    private val nav: NavController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Because the actions are remembered, the same instances survive recomposition until nav
        // or item changes.
        val onOpenActivity = remember(nav, item) { OpenActivityAction(nav, item) }
        val onOpenComments = remember(nav, item) { OpenCommentsAction(nav, item) }
        FeedCard(item, onOpenActivity, onOpenComments)
    }
}

/** Opens the activity. */
private class OpenActivityAction(private val nav: NavController, private val item: FeedItem) : () -> Unit {
    override fun invoke() = nav.navigate(Routes.activity(item.id))
}

/** Opens the activity at its comments. */
private class OpenCommentsAction(private val nav: NavController, private val item: FeedItem) : () -> Unit {
    override fun invoke() = nav.navigate(Routes.activity(item.id, comments = true))
}
