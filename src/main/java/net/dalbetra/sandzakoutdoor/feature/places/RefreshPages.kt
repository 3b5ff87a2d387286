/*
 * Refreshes the place list by calling loadPage with reset = false, passing the shared offset,
 * hasMore, loading and pending states through unchanged.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.PendingPlace

private suspend fun refreshPages(
    offset: MutableState<Int>,
    hasMore: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    pending: MutableState<List<PendingPlace>>,
) {
    loadPage(offset, hasMore, loading, pending, reset = false)
}
