/*
 * A spinner footer for the pending-places list that also drives paging: while it is composed, it
 * passes the shared offset, has-more, loading and list states to loadMorePendingPlaces. The caller
 * owns those MutableStates, so anything that call writes into them is seen by the rest of the
 * screen and recomposes it.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import net.dalbetra.sandzakoutdoor.data.PendingPlace
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

internal class LoadingItem(
    private val offsetState: MutableState<Int>,
    private val hasMoreState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val pendingState: MutableState<List<PendingPlace>>,
    private val colors: AppColors,
) : @Composable (LazyItemScope.() -> Unit) {
    @Composable
override fun invoke(item: LazyItemScope) {
    // Restarts the page load whenever the offset changes.
    LaunchedEffect(offsetState.value) {
        // A new offset cancels the load still running and starts another, and LaunchedEffect also
        // cancels it when this footer leaves composition.
        loadMorePendingPlaces(
            nextOffset = offsetState,
            hasMore = hasMoreState,
            isLoading = loadingState,
            itemsState = pendingState,
        )
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Theme.Space.md),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = colors.accent)
    }
}
}
