/*
 * Fits the suspend (CoroutineScope) -> Unit function type, so callers can run it like a suspend
 * lambda. Any exception from the repository call counts as failure and leaves the feed untouched.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.FeedItem

/** Server delete, then on success remove from local feed. */
internal class DeleteFeedItemAction(
    private val item: FeedItem,
    private val feed: MutableState<List<FeedItem>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching turns any thrown exception into failure. The returned value is discarded,
        // and only whether the call completed matters.
        val ok = runCatching { ApiClient.repo.deleteActivity(item.id) }.isSuccess
        // filterNot builds a new list and assigns it, so readers of feed see the change. Every
        // entry with that id is dropped, not just the first.
        if (ok) feed.value = feed.value.filterNot { it.id == item.id }
    }
}
