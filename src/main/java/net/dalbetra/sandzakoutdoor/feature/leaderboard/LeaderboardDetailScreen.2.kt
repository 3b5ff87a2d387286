package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.data.EffortRow
import net.dalbetra.sandzakoutdoor.data.RouteSegment
import net.dalbetra.sandzakoutdoor.feature.routeedit.RouteExport
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import org.maplibre.android.geometry.LatLng

// State readers and writers for the leaderboard detail screen, the builder
// that fills its lazy list, and the callbacks for saving a note and exporting
// a route.

// ── State accessors ───────────────────────────────────────────────────────────

// Shorthand for reading and writing a state's value.
private var <T> MutableState<T>.v: T
    get() = value
    set(newValue) {
        // Writing the value notifies Compose, so anything that reads it recomposes.
        value = newValue
    }

// ── LazyListScope builders ────────────────────────────────────────────────────

private fun LazyListScope.buildItems(
    type: String?,
    mapPoints: MutableState<List<LatLng>>,
    colors: AppColors,
    showMap: MutableState<Boolean>,
    mapFullscreen: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showSegmentNav: MutableState<Boolean>,
    showLiveRider: MutableState<Boolean>,
    routeSegsExpanded: MutableState<Boolean>,
    navController: NavController,
    segId: String?,
    routeId: String?,
    coroutineScope: CoroutineScope,
    context: Context,
    exportError: MutableState<Boolean>,
    editingRouteName: MutableState<Boolean>,
    showFormatSheet: MutableState<Boolean>,
    editingSegmentName: MutableState<Boolean>,
    submittingReversal: MutableState<Boolean>,
    addToGroup: MutableState<Boolean>,
    showAddToGroupSheet: MutableState<Boolean>,
    deletingSegment: MutableState<Boolean>,
    snackbarHost: SnackbarHostState,
    deletingRoute: MutableState<Boolean>,
    creatingSegmentFromRoute: MutableState<Boolean>,
    reversedSegments: MutableState<List<RouteSegment>>,
    editedSegmentName: MutableState<String>,
    editedRouteName: MutableState<String>,
    savingName: MutableState<Boolean>,
    genderOptions: List<String>,
    genderFilter: MutableState<String>,
    bikeTypeOptions: List<String>,
    bikeTypeFilter: MutableState<String>,
    loading: MutableState<Boolean>,
    entries: MutableState<List<EffortRow>>,
    myUsername: String?,
    myGender: String?,
    ) {
    // ── Overview map — only shown when at least two points are available ────
    if (mapPoints.v.size >= 2) item(key = "header") {
        // With fewer than two points the header item is left out entirely, including its map
        // toggles.
        HeaderContent(
            colors, mapPoints, showMap, mapFullscreen,
            showProfile, showSegmentNav, showLiveRider, routeSegsExpanded,
        )
    }

    // ── Route actions — only shown for routes ────────────────────────────────
    if (type == "route") item(key = "actions") {
        ActionsContent(
            navController, segId, routeId,
            coroutineScope, context,
            exportError, editingRouteName, showFormatSheet,
            editingSegmentName, submittingReversal,
            addToGroup, showAddToGroupSheet, deletingSegment,
            snackbarHost, deletingRoute, creatingSegmentFromRoute,
        )
    }

    // ── Route segments breakdown ─────────────────────────────────────────────
    if (type == "route" && reversedSegments.v.isNotEmpty()) item(key = "routesegs") {
        RouteSegmentsContent(colors, reversedSegments, navController)
    }

    // ── Inline rename form — shown when editing a segment or route name ───────
    if ((type == "segment" || type == "route") && (editingRouteName.v || editingSegmentName.v)) {
        // Either editing flag opens the form. The type check keeps it off any other screen type.
        item(key = "rename") {
            RenameContent(editedSegmentName, editedRouteName, savingName)
        }
    }

    // ── Segment-only actions ──────────────────────────────────────────────────
    if (type == "segment" && (editingRouteName.v || editingSegmentName.v)) {
        // Segment actions appear only while a rename is in progress, for either flag, and only for
        // segments.
        item(key = "segactions") {
            SegmentActionsContent(
                coroutineScope, segId, context,
                editingSegmentName, submittingReversal,
                deletingSegment, snackbarHost,
                editingRouteName, deletingRoute,
            )
        }
    }

    // ── Filter chips ─────────────────────────────────────────────────────────
    item(key = "gender") { GenderContent(genderOptions, genderFilter) }
    // The filter chips are always added, even while loading or when there are no entries.
    item(key = "biketype") { BikeTypeContent(bikeTypeOptions, bikeTypeFilter) }

    when {
        // Loading is checked before emptiness, so the empty message never appears while a fetch is
        // still running.
        loading.v -> item(key = "loading") { LoadingContent(colors) }
        entries.v.isEmpty() -> item(key = "empty") { EmptyContent(colors) }
        else -> {
            items(
                items = entries.v,
                key = { "${it.username}_${it.rank}" },
            ) { row ->
                EffortRowContent(row, myUsername, myGender)
            }
        }
    }
}

// ── Helpers ───────────────────────────────────────────────────────────────────

private fun onNoteSubmitted(
    coroutineScope: CoroutineScope,
    editingNote: MutableState<Boolean>,
    submittingNote: MutableState<Boolean>,
    from: String?,
    to: String?,
    snackbarHost: SnackbarHostState,
    context: Context,
    showNoteDialog: MutableState<Boolean>,
    note: String,
) {
    // Both flags are set before the coroutine starts, so the editor closes and the progress state
    // shows on the next recomposition, before any submit work begins.
    editingNote.v = false
    submittingNote.v = true
    coroutineScope.launch {
        submitNote(from, to, note, snackbarHost, context, showNoteDialog, submittingNote)
    }
}

private fun onFormatChosen(
    coroutineScope: CoroutineScope,
    showFormatSheet: MutableState<Boolean>,
    context: Context,
    routeId: String?,
    routeName: String?,
    snackbarHost: SnackbarHostState,
    format: RouteExport.Format,
) {
    // The sheet is closed before the export starts, so it does not stay open while the export
    // runs.
    showFormatSheet.v = false
    coroutineScope.launch {
        handleFormatExport(context, routeId, routeName, format, snackbarHost)
    }
}
