/*
 * Shows a review queue of routes, segments or places with a status filter, loading it in pages of
 * 30. The screen keeps its state in MutableState holders and passes the holders themselves to
 * loadPage and to the item contents, so they can read and write the same state. A role check at
 * start may switch the kind to place, and each change of kind or status reloads from offset zero.
 * The trailing item loads further pages.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.PendingPlace
import net.dalbetra.sandzakoutdoor.data.ReviewRouteSummary
import net.dalbetra.sandzakoutdoor.data.ReviewSegmentSummary
import net.dalbetra.sandzakoutdoor.ui.ReviewQueueScaffold

// Review fronta (route / segment / place).

@Composable
fun ReviewQueueScreen(nav: NavController, initialKind: String = "route") {
    val scope = rememberCoroutineScope()
    val isModeratorState = remember { mutableStateOf(false) }
    var isModerator by isModeratorState
    // The kind starts as initialKind; only segment and place are matched below, and any other
    // value is treated as the route queue.
    val kindState = remember { mutableStateOf(if (initialKind == "place") "place" else initialKind) } // route | segment | place
    var kind by kindState
    val statusState = remember { mutableStateOf("pending") }
    var status by statusState
    val routeRows = remember { mutableStateOf<List<ReviewRouteSummary>>(emptyList()) }
    val routeItems by routeRows
    val segRows = remember { mutableStateOf<List<ReviewSegmentSummary>>(emptyList()) }
    val segItems by segRows
    val placeRows = remember { mutableStateOf<List<PendingPlace>>(emptyList()) }
    var placeItems by placeRows
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState

    LaunchedEffect(Unit) {
        // A failed call yields a null role, so the user is treated as a non-moderator.
        val role = runCatching { ApiClient.repo.me().role }.getOrNull()
        isModerator = role == "editor" || role == "admin" || role == "superadmin"
        // bez role moderátora jsou dostupná jen místa
        if (!isModerator) kind = "place"
    }

    val offsetState = remember { mutableStateOf(0) }
    val hasMoreState = remember { mutableStateOf(true) }
    val hasMore by hasMoreState
    // This restarts whenever kind or status changes, including when the role check switches kind
    // to place. The restart cancels any load still running and reloads with reset.
    LaunchedEffect(kind, status) { loadPage(offsetState, hasMoreState, loadingState, kindState, statusState, segRows, placeRows, routeRows, true) }

    // Only the list for the current kind counts, so leftover rows of another kind do not affect
    // the empty state.
    val isEmpty = when (kind) {
        "segment" -> segItems.isEmpty()
        "place" -> placeItems.isEmpty()
        else -> routeItems.isEmpty()
    }
    val title = stringResource(
        when (kind) {
            "segment" -> R.string.routeedit_review_segments_title
            "place" -> R.string.profile_verify_places
            else -> R.string.routeedit_review_routes_title
        }
    )
    // Remembering the lambda per nav keeps the same onBack instance across recompositions. The
    // trailing Unit discards popBackStack's Boolean.
    val stableBack = remember(nav) { { nav.popBackStack(); Unit } }
    // Status chips are passed only to moderators; everyone else gets null.
    ReviewQueueScaffold(
        title = title,
        onBack = stableBack,
        loading = loading,
        isEmpty = isEmpty,
        emptyText = stringResource(R.string.review_no_items),
        items = if (isModerator) listOf(
            "pending" to stringResource(R.string.route_status_pending),
            "approved" to stringResource(R.string.route_status_approved),
            "rejected" to stringResource(R.string.route_status_rejected),
            "all" to stringResource(R.string.chip_all)
        ) else null,
        selected = status,
        onSelect = { status = it },
    ) {
        when (kind) {
            "segment" -> items(segItems.size, key = { segItems[it].id }) { ReviewSegmentItemContent(segItems, nav)(this, it) }
            "place" -> items(placeItems.size, key = { placeItems[it].id }) {
                PendingPlaceItemContent(placeItems, nav, isModeratorState, statusState, scope, placeRows, offsetState)(this, it)
            }
            else -> reviewRouteList(routeItems, nav)
        }
        // další stránka se načte, jakmile se zobrazí poslední položka
        if (hasMore && !isEmpty) item { ReviewQueueItemContent(offsetState, kindState, statusState, hasMoreState, loadingState, segRows, placeRows, routeRows) }
    }
}

/** Loads the next page of the queue (or the first, with [reset]) for the kind and status shown. */
internal suspend fun loadPage(
    offsetState: MutableState<Int>,
    hasMoreState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    kindState: MutableState<String>,
    statusState: MutableState<String>,
    segRows: MutableState<List<ReviewSegmentSummary>>,
    placeRows: MutableState<List<PendingPlace>>,
    routeRows: MutableState<List<ReviewRouteSummary>>,
    reset: Boolean,
) {
    // These delegates read and write the shared holders, so every assignment here updates the
    // screen.
    var offset by offsetState
    var hasMore by hasMoreState
    var loading by loadingState
    val kind by kindState
    val status by statusState
    var segItems by segRows
    var placeItems by placeRows
    var routeItems by routeRows

    // Reset clears the offset and re-enables paging before the guard below, so a reset is never
    // blocked by an exhausted queue.
    if (reset) { offset = 0; hasMore = true; loading = true }
    if (!hasMore && !reset) return
    // got is the size of the page just fetched, whichever list it went into.
    val got: Int = when (kind) {
        "segment" -> {
            // A failed request becomes an empty page, so paging stops. On reset this also clears
            // the list.
            val l = runCatching { ApiClient.repo.segmentReviewQueue(status, 30, offset) }.getOrDefault(emptyList())
            segItems = if (reset) l else segItems + l; l.size
        }
        "place" -> {
            val l = runCatching { ApiClient.repo.pendingPlaces(status, 30, offset) }.getOrDefault(emptyList())
            placeItems = if (reset) l else placeItems + l; l.size
        }
        else -> {
            val l = runCatching { ApiClient.repo.reviewQueue(status, 30, offset) }.getOrDefault(emptyList())
            routeItems = if (reset) l else routeItems + l; l.size
        }
    }
    // For example, a full first page moves offset from 0 to 30 and keeps hasMore true. A second
    // page of 12 moves it to 42 and sets hasMore false.
    offset += got
    // This must match the limit of 30 passed to every request, or paging stops early or asks for
    // pages that are not there.
    hasMore = got == 30
    // loading is only set true on reset, so loading further pages never shows the loading state.
    loading = false
}
