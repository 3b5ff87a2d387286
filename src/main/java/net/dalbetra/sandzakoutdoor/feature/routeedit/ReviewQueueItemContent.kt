/*
 * Renders the trailing spinner row of the review queue and, while composed, starts page loads
 * through loadPage. The caller owns all the MutableState holders; this item only hands them over,
 * so paging, filter and row lists stay shared with the rest of the screen.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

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
import net.dalbetra.sandzakoutdoor.data.ReviewRouteSummary
import net.dalbetra.sandzakoutdoor.data.ReviewSegmentSummary
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// Trailing list item: loads the next page whenever offset, kind or status change.
@Composable
internal fun LazyItemScope.ReviewQueueItemContent(
    offset: MutableState<Int>,
    kind: MutableState<String>,
    status: MutableState<String>,
    hasMore: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    segRows: MutableState<List<ReviewSegmentSummary>>,
    placeRows: MutableState<List<PendingPlace>>,
    routeRows: MutableState<List<ReviewRouteSummary>>,
) {
    // The effect runs when the item enters composition and restarts, cancelling any run in
    // progress, whenever offset, kind or status changes; it is cancelled if the item leaves
    // composition.
    LaunchedEffect(offset.value, kind.value, status.value) {
        // The holders themselves are passed, not their values, so loadPage can read and update the
        // shared state.
        loadPage(offset, hasMore, loading, kind, status, segRows, placeRows, routeRows, false)
    }
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = Theme.Space.md),
        contentAlignment = Alignment.Center,
    ) {
        // A fixed 24 dp indicator in the accent colour stays visible for as long as this row is
        // composed.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Theme.colors.accent,
        )
    }
}
