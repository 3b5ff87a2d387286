package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
    var isModerator by remember { mutableStateOf(false) }
    // Any value other than "segment" or "place" uses the route branches.
    var kind by remember { mutableStateOf(if (initialKind == "place") "place" else initialKind) } // route | segment | place
    var status by remember { mutableStateOf("pending") }
    var routeItems by remember { mutableStateOf<List<ReviewRouteSummary>>(emptyList()) }
    var segItems by remember { mutableStateOf<List<ReviewSegmentSummary>>(emptyList()) }
    var placeItems by remember { mutableStateOf<List<PendingPlace>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    LaunchedEffect(Unit) {
        // If the profile call fails, role is null, so the user is treated as a non-moderator and
        // limited to places.
        val role = runCatching { ApiClient.repo.me().role }.getOrNull()
        isModerator = role == "editor" || role == "admin" || role == "superadmin"
        // bez role moderátora jsou dostupná jen místa
        if (!isModerator) kind = "place"
    }

    var offset by remember { mutableStateOf(0) }
    var hasMore by remember { mutableStateOf(true) }
    suspend fun loadPage(reset: Boolean) {
        // A reset clears offset and hasMore first, so the request starts at 0 and its result
        // replaces the list.
        if (reset) { offset = 0; hasMore = true; loading = true }
        if (!hasMore && !reset) return
        val got: Int = when (kind) {
            "segment" -> {
                // A failed request counts as an empty page, which sets hasMore to false and stops
                // paging until the next reset.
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
        // The offset advances by the rows actually received, e.g. pages of 30, 30 and 12 leave it
        // at 72.
        offset += got
        // hasMore stays true only after a full page of 30, so a last page of exactly 30 costs one
        // more request that returns empty.
        hasMore = got == 30
        loading = false
    }
    // Any change of kind or status reloads from the first page.
    LaunchedEffect(kind, status) { loadPage(true) }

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
    // Remembering the callback keeps the same lambda across recompositions.
    val stableBack = remember(nav) { { nav.popBackStack(); Unit } }
    ReviewQueueScaffold(
        title = title,
        onBack = stableBack,
        loading = loading,
        isEmpty = isEmpty,
        emptyText = stringResource(R.string.review_no_items),
        chips = if (isModerator) listOf(
            "pending" to stringResource(R.string.route_status_pending),
            "approved" to stringResource(R.string.route_status_approved),
            "rejected" to stringResource(R.string.route_status_rejected),
            "all" to stringResource(R.string.chip_all)
        ) else null,
        status = status,
        onStatus = { status = it },
    ) {
        when (kind) {
            "segment" -> items(segItems, key = { it.id }) { s -> segmentRow(s, nav) }
            "place" -> items(placeItems, key = { it.id }) { p ->
                placeRow(p, nav, isModerator, status, scope) { placeItems = placeItems.filter { it.id != p.id } }
            }
            else -> items(routeItems, key = { it.id }) { r -> routeRow(r, nav) }
        }
        // další stránka se načte, jakmile se zobrazí poslední položka
        if (hasMore && !isEmpty) item { LaunchedEffect(offset, kind, status) { loadPage(false) } }
    }
}
