/*
 * Loads one route's points into Compose state, shows them on an editable map where the user picks
 * a start and end point, and saves that stretch as a new segment. A LaunchedEffect keyed on
 * routeId fills coords, sport and the from/to range. It reads them from RouteEditHandoff when that
 * holds this route, and otherwise from getRoute; then it clears loading. The map writes the range
 * back through onRangeChange, and the form below it collects name, direction and the reverse flag.
 * Saving copies the selected slice and sends it with createSegment in a coroutine, then pops the
 * screen when that succeeds. ZoomBtn draws the overlay buttons that move the camera held in
 * mapRef.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.data.CreateSegmentPayload
import net.dalbetra.sandzakoutdoor.data.RouteEditHandoff
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.map.SurfaceEditMap
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.maps.MapLibreMap

/**
 * Make-segment-on-route screen: render the route, range-select from/to, save as a
 * segment. Pre-populates from [RouteEditHandoff] (instant) or `getRoute`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SegmentOnRouteScreen(
    nav: NavController,
    routeId: String,
    routeName: String,
) {
    val colors = Theme.colors
    val ctx: Context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    // Points of the loaded route; from and to are indices into this list, and the saved segment is
    // a slice of it.
    var coords by remember { mutableStateOf<List<RoutePoint>>(emptyList()) }
    // Stays "mtb" unless the handoff or the fetched route supplies a sport.
    var sport by remember { mutableStateOf("mtb") }
    var from by remember { mutableIntStateOf(0) }
    // The start value 1 keeps to above from, so the save button's to > from check can pass once a
    // range exists.
    var to by remember { mutableIntStateOf(1) }
    var name by remember { mutableStateOf("") }
    val directionState = remember { mutableStateOf("climb") }
    val direction by directionState
    var alsoReverse by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    // Null until SurfaceEditMap calls onMapReady; the zoom buttons use ?. so taps before then do
    // nothing.
    var mapRef by remember { mutableStateOf<MapLibreMap?>(null) }

    // Each pair maps the key sent as the payload's direction to its localized chip label.
    val dirOptions = listOf(
        "climb" to stringResource(R.string.explore_dir_climb),
        "descent" to stringResource(R.string.explore_dir_descent),
        "flat" to stringResource(R.string.explore_dir_flat),
    )

    // Keyed on routeId, so the load runs again, and the earlier one is cancelled, if the screen is
    // reused for another route.
    LaunchedEffect(routeId) {
        loading = true
        // Handoff fast path — instant, no network.
        if (RouteEditHandoff.has(routeId)) {
            // let only overwrites sport when the handoff holds a non-null value.
            RouteEditHandoff.sport?.let { sport = it }
            val handoffGeom = RouteEditHandoff.geom?.coordinates.orEmpty()
            // Each coordinate array is read as [lng, lat, optional ele], and arrays with fewer
            // than two numbers are dropped; [20.1, 43.2, 850.0] becomes lat 43.2, lng 20.1, ele
            // 850.0, and [20.1, 43.2] gets ele null.
            coords = handoffGeom.mapNotNull { p ->
                if (p.size >= 2) RoutePoint(lat = p[1], lng = p[0], ele = p.getOrNull(2)) else null
            }
            from = 0
            // Preselects the whole route: 120 points give from 0 and to 119. With zero or one
            // point, to is still 1, so the button is enabled, but the click check maxOf(from, to)
            // < coords.size stops the save.
            to = (coords.lastIndex).coerceAtLeast(1)
            loading = false
            // Returns early so the network path below is skipped; loading has already been
            // cleared.
            return@LaunchedEffect
        }
        // A failed fetch leaves coords as they were and shows the API message, or a generic load
        // error if the failure is not an ApiException.
        runCatching {
            val route = ApiClient.repo.getRoute(routeId)
            sport = route.sport
            val geomCoords = route.geom?.coordinates.orEmpty()
            coords = geomCoords.mapNotNull { p ->
                if (p.size >= 2) RoutePoint(lat = p[1], lng = p[0], ele = p.getOrNull(2)) else null
            }
            from = 0
            to = (coords.lastIndex).coerceAtLeast(1)
        }.onFailure { e ->
            snackbar.showSnackbar((e as? ApiException)?.message ?: ctx.getString(R.string.routeedit_error_load_route))
        }
        // Runs after both success and failure, so the spinner always gives way to the editor, even
        // when no points were loaded.
        loading = false
    }

    Scaffold(
        containerColor = colors.bg,
        topBar = {
            SegmentOnRouteScreenTopBar(colors, nav)
        },
        snackbarHost = { SegmentOnRouteScreenSnackbar(snackbar) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The whole editor, map included, is only composed once loading is false.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = colors.accent)
                }
            } else {
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // weight(1f) gives the map all height left over after the form column below.
                    Box(Modifier.weight(1f)) {
                        // No surface bands are drawn here; the map reports the user's selection
                        // through onRangeChange, which updates from and to and so recomposes both
                        // the map and the save button's enabled state.
                        SurfaceEditMap(
                            geometry = coords,
                            bands = emptyList(),
                            from = from,
                            to = to,
                            accentColor = "#AEDB3A",
                            onRangeChange = { f, t -> from = f; to = t },
                            isDark = colors.isDark,
                            modifier = Modifier.fillMaxSize(),
                            onMapReady = { mapRef = it },
                        )
                        // Zoom controls float over the right-centre edge of the map.
                        Column(
                            Modifier.align(Alignment.CenterEnd).padding(Theme.Space.md),
                            verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                        ) {
                            ZoomBtn(Icons.Filled.Add, stringResource(R.string.routeedit_zoom_in)) {
                                mapRef?.animateCamera(CameraUpdateFactory.zoomIn())
                            }
                            ZoomBtn(Icons.Filled.Remove, stringResource(R.string.routeedit_zoom_out)) {
                                mapRef?.animateCamera(CameraUpdateFactory.zoomOut())
                            }
                        }
                    }
                    // imePadding lifts the form above the soft keyboard while the name field is
                    // focused.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .background(colors.bg)
                            .imePadding()
                            .padding(Theme.Space.lg),
                        verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = stringResource(R.string.segment_on_route_hint),
                            style = AppType.caption,
                            color = colors.textSecondary,
                        )
                        OutlinedTextField(
                            value = name,
                            onValueChange = { name = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(stringResource(R.string.explore_segment_name)) },
                            singleLine = true,
                        )
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                            // SegmentOnRouteScreenItem returns a function that is called with the
                            // item scope and the option index; it receives directionState so a
                            // chip can read and change the chosen direction.
                            items(dirOptions.size) { SegmentOnRouteScreenItem(dirOptions, directionState)(this, it) }
                        }
                        // The switch sets alsoReverse, which is sent unchanged in the payload.
                        Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm), verticalAlignment = Alignment.CenterVertically) {
                            Switch(
                                checked = alsoReverse,
                                onCheckedChange = { alsoReverse = it },
                                colors = SwitchDefaults.colors(checkedTrackColor = colors.accent),
                            )
                            Text(
                                text = stringResource(R.string.segment_both_directions),
                                style = AppType.body,
                                color = colors.textPrimary,
                            )
                        }
                        // The button is disabled while a save is in flight or when the range is
                        // empty or reversed.
                        PrimaryButton(
                            title = stringResource(R.string.explore_save),
                            loading = saving,
                            enabled = to > from && !saving,
                            onClick = {
                                // The selected range must lie within the loaded geometry.
                                if (!saving && to > from && maxOf(from, to) < coords.size) {
                                    // Set synchronously before the coroutine starts, so a second
                                    // tap in the same frame fails the !saving check.
                                    saving = true
                                    // to > from already holds here, so lo is from and hi is to;
                                    // minOf/maxOf only fix the order.
                                    val lo = minOf(from, to)
                                    val hi = maxOf(from, to)
                                    // subList's end is exclusive, hence hi + 1: from 3 and to 7
                                    // send the five points at indices 3 to 7. toList copies the
                                    // slice, so a later change to coords cannot alter the payload.
                                    val pts = coords.subList(lo, hi + 1).toList()
                                    // Runs in the composition's scope, so the request is cancelled
                                    // if the screen leaves composition.
                                    scope.launch {
                                        runCatching {
                                            // The name is sent trimmed; sport and direction come
                                            // from current state at click time.
                                            ApiClient.repo.createSegment(
                                                CreateSegmentPayload(
                                                    name = name.trim(),
                                                    sport = sport,
                                                    direction = direction,
                                                    alsoReverse = alsoReverse,
                                                    points = pts,
                                                ),
                                            )
                                        }.onSuccess {
                                            // showSnackbar suspends until the message is dismissed
                                            // or times out, so the screen pops only after that.
                                            snackbar.showSnackbar(ctx.getString(R.string.explore_segment_created))
                                            nav.popBackStack()
                                        }.onFailure { e ->
                                            snackbar.showSnackbar((e as? ApiException)?.message ?: ctx.getString(R.string.routeedit_save_failed))
                                        }
                                        // Runs after both outcomes, re-enabling the button after a
                                        // failure so the user can retry.
                                        saving = false
                                    }
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * A 40 dp rounded, fully clickable map overlay button; desc becomes the icon's content description
 * for accessibility.
 */
@Composable
private fun ZoomBtn(vector: ImageVector, desc: String, onClick: () -> Unit) {
    val colors = Theme.colors
    // Clipping before background and clickable keeps both the fill and the touch ripple inside the
    // rounded corners, and 0.95 alpha lets the map show faintly through.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(colors.surface.copy(alpha = 0.95f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(imageVector = vector, contentDescription = desc, tint = colors.textPrimary, modifier = Modifier.size(22.dp))
    }
}
