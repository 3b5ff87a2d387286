/*
 * Loads a route's vertices and saved surface spans once per routeId, then builds spans locally
 * from a vertex range picked on the map and a surface chosen from the chips. Each added span goes
 * through withSpan, so overlaps are trimmed rather than stacked, and it sets the dirty flag.
 * Saving sends the whole span list and reports the surface class the server returns. The dirty
 * flag also enables the save button and is passed to the back handling, and the confirm dialog
 * shows while showExitConfirm is true.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.data.Surface
import net.dalbetra.sandzakoutdoor.data.SurfaceClass
import net.dalbetra.sandzakoutdoor.data.SurfaceSpan
import net.dalbetra.sandzakoutdoor.map.SurfaceEditMap
import net.dalbetra.sandzakoutdoor.ui.Chip
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Marks the surfaces of a route: a range of the route's own vertices is chosen on the map, a
 * surface is added over it, and the spans are saved, after which the route's surface class shows.
 */
@Composable
fun SurfaceEditScreen(nav: NavController, routeId: String, routeName: String) {
    val colors = Theme.colors
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    var coords by remember { mutableStateOf<List<RoutePoint>>(emptyList()) }
    var spans by remember { mutableStateOf<List<SurfaceSpan>>(emptyList()) }
    // from and to are indices into coords. to is set to the last index after loading, so the first
    // selection spans the whole route.
    var from by remember { mutableStateOf(0) }
    var to by remember { mutableStateOf(0) }
    var surface by remember { mutableStateOf(Surface.GRAVEL) }
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    // These two are held as MutableState objects, not delegated vars, because the exit helpers
    // receive the state itself and must read or change it.
    val dirty = remember { mutableStateOf(false) }
    val showExitConfirm = remember { mutableStateOf(false) }
    // System back is always intercepted and handed to requestExit with the dirty flag and the
    // dialog state.
    BackHandler { requestExit(nav, dirty, showExitConfirm) }

    // The server's geometry is kept as it is: span indices are indices of its vertices.
    LaunchedEffect(routeId) {
        // Both fetches share one runCatching. If getSurfaces fails, coords are already set, but
        // spans stay empty and to stays 0.
        runCatching {
            // A null geometry gives an empty list. Each array is read second element first, then
            // first, then an optional third, and arrays with fewer than two numbers are dropped.
            coords = ApiClient.repo.getRoute(routeId).geom?.coordinates.orEmpty()
                .mapNotNull { p -> if (p.size >= 2) RoutePoint(p[1], p[0], p.getOrNull(2)) else null }
            spans = ApiClient.repo.getSurfaces(routeId)
            // lastIndex is -1 for an empty list, so it is clamped to 0. For 120 points, to is 119.
            to = coords.lastIndex.coerceAtLeast(0)
        }.onFailure { snackbar.showSnackbar((it as? ApiException)?.message ?: ctx.getString(R.string.routeedit_error_load_route)) }
        // Cleared after success or failure alike, so the map shows even when loading failed.
        loading = false
    }

    Scaffold(
        topBar = { TopAppBar(title = { RouteEditTitle(routeName.ifBlank { stringResource(R.string.routeedit_mark_surface_title) }, colors) },
            navigationIcon = { RouteEditBackButton(nav, dirty, showExitConfirm, colors) },
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg)) },
        snackbarHost = { RouteEditSnackbarHost(snackbar) },
        containerColor = colors.bg,
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            if (loading) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = colors.accent) }
            else {
                SurfaceEditMap(
                    geometry = coords, bands = spans, from = from, to = to,
                    accentColor = String.format("#%06X", colors.accent.toArgb() and 0xFFFFFF),
                    onRangeChange = { f, t -> from = f; to = t },
                    isDark = colors.isDark, modifier = Modifier.fillMaxSize(),
                )
                Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(colors.bg.copy(alpha = 0.94f)).padding(Theme.Space.lg),
                    verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
                    Text(stringResource(R.string.routeedit_surface_hint), style = AppType.caption, color = colors.textSecondary)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                        // parseColor throws on a malformed string, so every Surface hex must be a
                        // valid color.
                        items(Surface.entries.toList()) { s ->
                            Chip(stringResource(s.labelRes), s == surface, Color(android.graphics.Color.parseColor(s.hex))) { surface = s }
                        }
                    }
                    // A single vertex or a reversed range cannot be added.
                    PrimaryButton(stringResource(R.string.routeedit_add_span), enabled = from < to) {
                        // For example, with spans [0,10) gravel, adding [4,6) asphalt gives [0,4)
                        // gravel, [4,6) asphalt and [6,10) gravel. An old span lying wholly inside
                        // the new one disappears.
                        spans = withSpan(spans, SurfaceSpan(from, to, surface.raw))
                        dirty.value = true
                    }
                    // Disabled once a save succeeds, until the next added span sets dirty again.
                    PrimaryButton(stringResource(R.string.routeedit_save_surfaces), enabled = dirty.value, loading = saving) {
                        saving = true
                        scope.launch {
                            // The full list replaces the server's spans, and the result is read as
                            // a surface class value.
                            runCatching { ApiClient.repo.putSurfaces(routeId, spans) }
                                .onSuccess { cls ->
                                    dirty.value = false
                                    // When SurfaceClass.from returns null, the message is just the
                                    // saved text, with no ": " suffix.
                                    val label = SurfaceClass.from(cls)?.let { ctx.getString(it.labelRes) }
                                    snackbar.showSnackbar(listOfNotNull(ctx.getString(R.string.routeedit_saved_with_class), label).joinToString(": "))
                                }
                                .onFailure { snackbar.showSnackbar((it as? ApiException)?.message ?: ctx.getString(R.string.routeedit_save_failed)) }
                            // This runs after either outcome, because runCatching holds the
                            // exception.
                            saving = false
                        }
                    }
                }
            }
        }
    }

    if (showExitConfirm.value) {
        // Dismissing, by tapping outside or on Stay, only hides the dialog, and the unsaved spans
        // stay.
        AlertDialog(
            onDismissRequest = { showExitConfirm.value = false },
            confirmButton = { RouteEditExitButton(nav, showExitConfirm, colors) },
            dismissButton = { TextButton({ showExitConfirm.value = false }) { RouteEditStayLabel(colors) } },
            title = { Text(stringResource(R.string.routeedit_exit_without_saving_title), color = colors.textPrimary) },
            text = { Text(stringResource(R.string.routeedit_surfaces_changes_lost), style = AppType.body, color = colors.textSecondary) },
            containerColor = colors.surface,
        )
    }
}

/** [spans] with [span] laid over them: the parts of older spans it covers give way to it. */
internal fun withSpan(spans: List<SurfaceSpan>, span: SurfaceSpan): List<SurfaceSpan> =
    spans.flatMap { s ->
        listOfNotNull(
            s.copy(toIdx = minOf(s.toIdx, span.fromIdx)).takeIf { it.fromIdx < it.toIdx },
            s.copy(fromIdx = maxOf(s.fromIdx, span.toIdx)).takeIf { it.fromIdx < it.toIdx },
        )
    }.plus(span).sortedBy { it.fromIdx }
