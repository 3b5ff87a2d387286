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
        // Keyed on nav and item, so FeedCard gets the same callback instances across
        // recompositions until either of them changes.
        val onLike = remember(nav, item) { FeedCardAction1(nav, item) }
        val onTap = remember(nav, item) { FeedCardAction2(nav, item) }
        FeedCard(item, onLike, onTap)
    }
}

/** Opens the activity. */
private class FeedCardAction1(private val nav: NavController, private val item: FeedItem) : () -> Unit {
    override fun invoke() = nav.navigate(Routes.activity(item.id))
}

/** Opens the activity at its comments. */
private class FeedCardAction2(private val nav: NavController, private val item: FeedItem) : () -> Unit {
    override fun invoke() = nav.navigate(Routes.activity(item.id, comments = true))
}
