/*
 * Lets a user edit a stored route's line on a map, optionally snap it to paths, and save it back
 * through ApiClient. The route loads once per routeId into points; the map's edits replace points
 * and set the dirty flag. A debounced effect rebuilds the snapped displayLine from points whenever
 * the points or the snap switch change. Save sends displayLine, a fresh snap, or the resampled
 * points. requestExit and the exit dialog share the dirty and showExitConfirm states, so unsaved
 * edits prompt before the screen is left.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.data.RouteGeometry
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.data.RouteSnap
import net.dalbetra.sandzakoutdoor.map.RouteEditMap
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.maps.MapLibreMap

/**
 * यह स्क्रीन उपयोगकर्ता को रूट ज्यामिति (geometry) को संपादित (edit) करने, उसे स्नैप करने, और सहेजने की सुविधा देती है।
 */
@Composable
fun RouteEditScreen(nav: NavController, routeId: String, routeName: String) {
    val colors = Theme.colors
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val points = remember { mutableStateOf<List<RoutePoint>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val saving = remember { mutableStateOf(false) }
    // dirtyState is kept as a MutableState so it can be handed to requestExit and the back button,
    // while the dirty delegate gives local code plain reads and writes of the same value.
    val dirtyState = remember { mutableStateOf(false) }
    var dirty by dirtyState
    val showExitConfirm = remember { mutableStateOf(false) }
    val snapToTrail = remember { mutableStateOf(true) }
    // Holds the snapped line the map draws; null means no snap result is available.
    val displayLine = remember { mutableStateOf<List<RoutePoint>?>(null) }
    // Stays null until the map calls onMapReady, so zoom taps before then do nothing.
    var mapRef by remember { mutableStateOf<MapLibreMap?>(null) }

    // बिना सहेजे बदलाव होने पर बाहर निकलने से पहले पुष्टि माँगें
    val attemptExit: () -> Unit = { requestExit(nav, dirtyState, showExitConfirm) }
    // Routes the system back gesture through the same dirty check as requestExit.
    BackHandler(onBack = attemptExit)

    // रूट विवरण लोड करने के लिए nullability check के साथ
    LaunchedEffect(routeId) {
        // Set again here so a new routeId shows the spinner while its geometry loads.
        loading.value = true
        runCatching {
            // A route with no geometry yields an empty list, which leaves Save disabled because it
            // needs at least two points.
            val pairs = ApiClient.repo.getRoute(routeId).geom?.coordinates.orEmpty()
            // Each coordinate array's index 1 becomes the first RoutePoint argument, index 0 the
            // second, and index 2, if present, the third; for example, [20.1, 43.0, 900] becomes
            // RoutePoint(43.0, 20.1, 900). Arrays shorter than two are dropped before simplify
            // runs.
            points.value = RouteGeometry.simplify(
                pairs.mapNotNull { p -> if (p.size >= 2) RoutePoint(p[1], p[0], p.getOrNull(2)) else null },
            )
        }
            .onFailure { snackbar.showSnackbar((it as? ApiException)?.message ?: ctx.getString(R.string.routeedit_error_load_route)) }
        // This runs after any snackbar, because showSnackbar suspends until the message is
        // dismissed or times out.
        loading.value = false
    }

    // स्नैपिंग लॉजिक
    LaunchedEffect(points.value, snapToTrail.value) {
        // With snapping off or fewer than two points, there is nothing to snap, and the map falls
        // back to the raw points.
        if (!snapToTrail.value || points.value.size < 2) { displayLine.value = null; return@LaunchedEffect }
        // The line snapped before this change lacks it: the map shows the raw points, and Save
        // snaps them itself, until the new snap.
        displayLine.value = null
        // A change to either key cancels this coroutine and starts a new one, so this delay acts
        // as a debounce. Edits less than 350 ms apart trigger only one snap, run for the last
        // edit.
        delay(350)
        // Captures the list before snapping so the endpoints pinned back are from the same points
        // that were snapped.
        val original = points.value
        // When snapToPath returns null, displayLine stays null.
        displayLine.value = RouteSnap.snapToPath(original)?.let { s -> repinEndpoints(s, original) }
    }

    Scaffold(
        topBar = { TopAppBar(title = { RouteEditTitle(routeName, colors) },
            navigationIcon = { RouteEditBackButton(nav, dirtyState, showExitConfirm, colors) },
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg)) },
        snackbarHost = { RouteEditSnackbarHost(snackbar) },
        containerColor = colors.bg,
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // The map and panels are not composed until loading ends, so no edits can happen
            // before the points arrive.
            if (loading.value) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = colors.accent) }
            else {
                RouteEditMap(
                    points = points.value,
                    onPointsChange = { points.value = it; dirty = true },
                    isDark = colors.isDark, modifier = Modifier.fillMaxSize(),
                    showTrackEndpoints = true, mirrorDragMarkerToRoutePoints = true,
                    displayLine = displayLine.value, onMapReady = { mapRef = it },
                )

                // Zoom Controls
                Column(Modifier.align(Alignment.CenterEnd).padding(Theme.Space.md), verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    // Each tap animates one zoom level in or out.
                    ZoomButton(Icons.Filled.Add, stringResource(R.string.routeedit_zoom_in)) { mapRef?.animateCamera(CameraUpdateFactory.zoomIn()) }
                    ZoomButton(Icons.Filled.Remove, stringResource(R.string.routeedit_zoom_out)) { mapRef?.animateCamera(CameraUpdateFactory.zoomOut()) }
                }

                // Bottom Panel
                Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(colors.bg.copy(alpha = 0.94f)).padding(Theme.Space.lg),
                    verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
                    Text(stringResource(R.string.routeedit_edit_hint), style = AppType.caption, color = colors.textSecondary)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.routeedit_snap_to_path), style = AppType.body, color = colors.textPrimary, modifier = Modifier.weight(1f))
                        // Toggling the switch does not set dirty, so the switch alone cannot
                        // enable Save.
                        Switch(checked = snapToTrail.value, onCheckedChange = { snapToTrail.value = it }, colors = SwitchDefaults.colors(checkedTrackColor = colors.accent))
                    }

                    // बटन के लॉजिक्स (Logic)
                    PrimaryButton(stringResource(R.string.routeedit_save), enabled = dirty && points.value.size >= 2, loading = saving.value) {
                        // Repeats the enabled check and blocks a second save while one is in
                        // flight.
                        if (points.value.size < 2 || saving.value) return@PrimaryButton
                        saving.value = true
                        scope.launch {
                            // Captures the points at tap time so later edits do not change what is
                            // saved.
                            val anchors = points.value
                            // सुरक्षा जाँच: यदि ट्रैक नहीं मिला है, तो मूल बिंदुओं पर वापस जाएं (fallback)
                            val toSave = if (snapToTrail.value) displayLine.value
                                ?: RouteSnap.snapToPath(anchors)?.let { s -> repinEndpoints(s, anchors) }
                            ?: RouteGeometry.resample(anchors)
                            else RouteGeometry.resample(anchors)

                            // On success, leaving the screen waits until the saved snackbar
                            // finishes.
                            runCatching { ApiClient.repo.patchRouteGeometry(routeId, toSave) }
                                .onSuccess { snackbar.showSnackbar(ctx.getString(R.string.routeedit_route_saved)); nav.popBackStack() }
                                .onFailure { snackbar.showSnackbar((it as? ApiException)?.message ?: ctx.getString(R.string.routeedit_save_failed)) }
                            // Runs after either outcome, so a failed save re-enables the button.
                            saving.value = false
                        }
                    }
                }
            }
        }
    }

    // Exit Dialog
    if (showExitConfirm.value) {
        // Dismissing the dialog or pressing the stay button only hides it and keeps the edits.
        AlertDialog(
            onDismissRequest = { showExitConfirm.value = false },
            confirmButton = { RouteEditExitButton(nav, showExitConfirm, colors) },
            dismissButton = { TextButton({ showExitConfirm.value = false }) { RouteEditStayLabel(colors) } },
            title = { Text(stringResource(R.string.routeedit_exit_without_saving_title), color = colors.textPrimary) },
            text = { Text(stringResource(R.string.routeedit_route_changes_lost), style = AppType.body, color = colors.textSecondary) },
            containerColor = colors.surface,
        )
    }
}

/** Asks before leaving while there are unsaved edits, else leaves. */
internal fun requestExit(nav: NavController, dirty: MutableState<Boolean>, showExitConfirm: MutableState<Boolean>) {
    // No unsaved edits means there is nothing to lose, so it leaves at once.
    if (dirty.value) showExitConfirm.value = true else nav.popBackStack()
}

// स्नैप की गई रेखा के पहले और अंतिम बिंदु को मूल बिंदुओं पर वापस पिन करें
private fun repinEndpoints(line: List<RoutePoint>, original: List<RoutePoint>): List<RoutePoint> =
    if (line.size >= 2 && original.size >= 2) line.toMutableList().apply {
        this[0] = original.first()
        this[lastIndex] = original.last()
    } else line

// जूम इन/आउट बटन के लिए कस्टम कंपोनेंट
@Composable
private fun ZoomButton(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    val colors = Theme.colors
    // The clip comes before background and clickable, so the fill and touch feedback follow the
    // rounded shape.
    Box(Modifier.size(40.dp).clip(RoundedCornerShape(Theme.Radius.chip)).background(colors.surface.copy(alpha = 0.95f)).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Icon(icon, contentDescription, Modifier.size(22.dp), tint = colors.textPrimary)
    }
}
