/*
 * Hides one activity. In the given scope it asks the repository to hide the item, then drops every
 * feed entry that has the same id.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.FeedItem

internal class HideActivityAction(
    private val scope: CoroutineScope,
    private val item: FeedItem,
    private val feed: MutableState<List<FeedItem>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A failed request is swallowed, so the entry is still removed locally.
            runCatching { ApiClient.repo.hideActivity(item.id) }
            feed.value = feed.value.filter { it.id != item.id }
        }
    }
}
