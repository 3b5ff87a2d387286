/*
 * Draws one pending upload row in the feed list and supplies its retry action. invoke reads the
 * row's upload from the shared items list by index and passes it to PendingUploadCard along with
 * one remembered PendingUploadAction. A retry runs in the given coroutine scope. It flushes the
 * upload queue, reloads the queue into pending, and then fetches the feed for whichever scope is
 * current at that moment.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.FeedItem
import net.dalbetra.sandzakoutdoor.record.PendingUpload
import net.dalbetra.sandzakoutdoor.record.PendingUploadStore
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Renders one pending upload row of the feed list.
 */
internal class PendingUploadItem(
    private val items: List<*>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val currentScope: State<String?>,
    private val pending: MutableState<List<PendingUpload>>,
    private val feed: MutableState<List<FeedItem>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must point at a PendingUpload, because any other element makes this cast
        // throw.
        val upload = items[index] as PendingUpload
        val actions = remember(coroutineScope, context, currentScope) {
            PendingUploadAction(coroutineScope, context, pending, currentScope, feed)
        }
        PendingUploadCard(
            upload,
            actions,
            Modifier.padding(horizontal = Theme.Space.lg),
        )
    }
}

/** Retry: sends every queued upload, re-reads the queue and reloads the feed of [currentScope]. */
private class PendingUploadAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val pending: MutableState<List<PendingUpload>>,
    private val currentScope: State<String?>,
    private val feed: MutableState<List<FeedItem>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Flushing first means the re-read on the next line shows what is still queued. An
            // exception from either store call ends the coroutine before the feed reload.
            PendingUploadStore.flush(context)
            pending.value = PendingUploadStore.all(context)
            // kept when the request fails or the tab was switched meanwhile
            currentScope.value.let { s -> runCatching { ApiClient.repo.feed(s) }.onSuccess { if (s == currentScope.value) feed.value = it } }
        }
    }
}
