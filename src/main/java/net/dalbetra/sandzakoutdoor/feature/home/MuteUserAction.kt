/*
 * Mutes the item's author. It asks the repository to mute the username, then removes every feed
 * entry with that username, not only this item.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.FeedItem

internal class MuteUserAction(
    private val scope: CoroutineScope,
    private val item: FeedItem,
    private val feed: MutableState<List<FeedItem>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Errors from the request are caught and ignored, so the local filter still runs.
            runCatching { ApiClient.repo.muteUser(item.username) }
            feed.value = feed.value.filter { it.username != item.username }
        }
    }
}
