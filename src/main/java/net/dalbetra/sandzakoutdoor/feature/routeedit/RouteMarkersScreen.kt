/*
 * Loads a route's geometry and markers once per route id, shows a spinner until that finishes,
 * then shows a map where a tap becomes a pending coordinate and a marker click becomes a pending
 * delete id. Each pending value shows its own dialog while it is non-null. Confirming a dialog
 * clears the pending value and launches a repository call on the composition's coroutine scope. On
 * success the marker list is refetched through reloadMarkers. Load, add and delete failures show
 * in the snackbar, using the ApiException message when there is one and a string resource
 * otherwise.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.data.MarkerKind
import net.dalbetra.sandzakoutdoor.data.RouteMarker
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.map.MarkerEditMap
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Edits point markers (POIs) on the route's own geometry.
 *
 * Tapping the map opens a dialog that captures the kind and an optional
 * note; tapping an existing marker offers to delete it.
 */
@Composable
fun RouteMarkersScreen(nav: NavController, routeId: String, routeName: String) {
    val colors = Theme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    // Route line as lat/lng points; it stays empty when the route has no geometry or the load
    // fails.
    var coords by remember { mutableStateOf<List<RoutePoint>>(emptyList()) }
    var markers by remember { mutableStateOf<List<RouteMarker>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // Tapped (lat, lng) waiting for the add dialog; null means no add dialog is shown.
    var pending by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    // Held as a State object so CancelButton can clear it directly, while deleteId reads and
    // writes the same state by delegation.
    val deleteIdState = remember { mutableStateOf<String?>(null) }
    var deleteId by deleteIdState

    // Refetches the route's markers; keeps the current list when the request fails.
    suspend fun reloadMarkers() {
        markers = runCatching { ApiClient.repo.getMarkers(routeId) }.getOrDefault(markers)
    }

    // Keyed on routeId, so a new id restarts the load. The assignment after runCatching runs on
    // success and on failure, so the spinner always goes away.
    LaunchedEffect(routeId) {
        loading = true
        runCatching {
            val r = ApiClient.repo.getRoute(routeId)
            // Coordinates are stored longitude first, so [20.5, 43.1, 900.0] becomes lat 43.1, lng
            // 20.5, ele 900.0. An entry with fewer than two values is dropped, and a missing geom
            // or coordinates list gives an empty list.
            coords = r.geom?.coordinates?.mapNotNull { c ->
                if (c.size >= 2) RoutePoint(lat = c[1], lng = c[0], ele = c.getOrNull(2)) else null
            } ?: emptyList()
            // The first marker list comes with the route response; later changes refetch it
            // through the separate getMarkers call.
            markers = r.markers
        }.onFailure { e ->
            snackbar.showSnackbar((e as? ApiException)?.message ?: context.getString(R.string.routeedit_error_load))
        }
        loading = false
    }

    Scaffold(
        containerColor = colors.bg,
        topBar = {
            RouteMarkersScreenTopBar(stringResource(R.string.routeedit_markers_title, routeName), colors, nav)
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // The map is only composed after loading ends, so taps and marker clicks cannot happen
            // before coords and markers are set.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = colors.accent)
                }
            } else {
                MarkerEditMap(
                    geom = coords,
                    markers = markers,
                    onTap = { lat, lng -> pending = lat to lng },
                    onMarkerClick = { id -> deleteId = id },
                    isDark = colors.isDark,
                    modifier = Modifier.fillMaxSize(),
                )
                Text(
                    text = stringResource(R.string.routeedit_markers_hint),
                    color = colors.textSecondary,
                    style = AppType.caption,
                    modifier = Modifier.align(Alignment.TopCenter).padding(Theme.Space.md),
                )
            }
        }
    }

    // The pair is destructured so the confirm lambda captures this lat/lng. Setting pending to
    // null before the launch closes the dialog at once, whatever the request later returns.
    pending?.let { (lat, lng) ->
        AddMarkerDialog(
            onDismiss = { pending = null },
            onConfirm = { kind, note ->
                pending = null
                scope.launch {
                    // The server receives kind.raw, not the enum itself; the note is already null
                    // when the user left it blank.
                    runCatching { ApiClient.repo.addMarker(routeId, kind.raw, lat, lng, note) }
                        .onSuccess { reloadMarkers() }
                        .onFailure { e ->
                            snackbar.showSnackbar(
                                (e as? ApiException)?.message ?: context.getString(R.string.routeedit_save_failed),
                            )
                        }
                }
            },
        )
    }

    // The id is captured as mid, so the request still targets the chosen marker after deleteId is
    // cleared on confirm.
    deleteId?.let { mid ->
        AlertDialog(
            onDismissRequest = { deleteId = null },
            title = { Text(stringResource(R.string.routeedit_delete_marker_title), color = colors.textPrimary) },
            confirmButton = {
                TextButton(onClick = {
                    deleteId = null
                    scope.launch {
                        // After a successful delete the list is refetched from the server rather
                        // than filtered locally.
                        runCatching { ApiClient.repo.deleteMarker(routeId, mid) }
                            .onSuccess { reloadMarkers() }
                            .onFailure { e ->
                                snackbar.showSnackbar(
                                    (e as? ApiException)?.message ?: context.getString(R.string.routeedit_save_failed),
                                )
                            }
                    }
                }) { DeleteButtonContent(colors) }
            },
            dismissButton = { CancelButton(deleteIdState, colors) },
            containerColor = colors.surface,
        )
    }
}

/**
 * The dialog keeps its own kind and note state. It is only composed while pending is non-null, so
 * each new tap starts again with HAZARD and an empty note.
 */
@Composable
private fun AddMarkerDialog(
    onDismiss: () -> Unit,
    onConfirm: (MarkerKind, String?) -> Unit,
) {
    val colors = Theme.colors
    // The state object itself goes to the chip row so the chips can change the selection; kind
    // only reads it.
    val kindState = remember { mutableStateOf(MarkerKind.HAZARD) }
    val kind by kindState
    var note by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.routeedit_new_marker_title), color = colors.textPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    // Every MarkerKind entry is offered as a chip, in declaration order.
                    addMarkerDialogChips(MarkerKind.entries.toList(), kindState)
                }
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    placeholder = { Text(stringResource(R.string.routeedit_note_optional)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(kind, note.ifBlank { null }) }) { AddMarkerDialogAddLabel(colors) } },
        dismissButton = { TextButton(onClick = onDismiss) { AddMarkerDialogCancelLabel(colors) } },
        containerColor = colors.surface,
    )
}
