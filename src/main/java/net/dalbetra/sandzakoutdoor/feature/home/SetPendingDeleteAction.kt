/*
 * Marks an item as awaiting deletion by storing it in shared state; nothing is deleted here.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.FeedItem

internal class SetPendingDeleteAction(
    private val item: FeedItem,
    private val pendingDelete: MutableState<FeedItem?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = item
    }
}
