package net.dalbetra.sandzakoutdoor.feature.explore

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.BikeRouteKind
import net.dalbetra.sandzakoutdoor.data.Place
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.data.RouteSnap
import net.dalbetra.sandzakoutdoor.data.RouteSummary
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.feature.places.AddPlaceSheet
import net.dalbetra.sandzakoutdoor.map.ExploreMap
import net.dalbetra.sandzakoutdoor.map.ExploreMapCamera
import net.dalbetra.sandzakoutdoor.map.RouteEditMap
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.maps.MapLibreMap
import retrofit2.HttpException

/**
 * Passed as the bbox to every listPlaces call. Places are fetched once for this fixed box, not for
 * the visible viewport, so panning never reloads them.
 */
private const val SANDZAK_BBOX = "19.25,42.5,21.0,43.6"

// Compact width used by the layer-selector pill (Places / Routes / All).
private val layerPillWidth = 80.dp

/** Height for the filter chip rows. */
private val chipRowHeight = 38.dp

/**
 * Explore map: one canvas showing places and routes.
 *
 * Structure:
 *  - full-bleed [ExploreMap] as the base (or [RouteEditMap] while drawing);
 *  - a filter panel overlaid at the top (layer + sport + optional category);
 *  - the place preview card anchored to the bottom.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExploreScreen(nav: NavController) {
    val c = Theme.colors
    val context = LocalContext.current
    // Which data the map shows: places, routes or both.
    var layer by remember { mutableStateOf(ExploreLayer.ALL) }
    var addMenuOpen by remember { mutableStateOf(false) }
    // True while the user is asked to tap the route a new segment belongs to.
    var pickRouteForSegment by remember { mutableStateOf(false) }
    var showAddPlace by remember { mutableStateOf(false) }
    val addPlaceSheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Sport key filtering the routes; empty = every sport.
    var sport by remember { mutableStateOf("") }
    var category by remember { mutableStateOf<PlaceCategory?>(null) }
    var routes by remember { mutableStateOf<List<RouteSummary>>(emptyList()) }
    // Loaded once over the whole Sandžak bounding box.
    var places by remember { mutableStateOf<List<Place>>(emptyList()) }
    var placePreview by remember { mutableStateOf<Place?>(null) }
    // Last previewed place, kept so the card still has content while it animates out.
    var lastPreview by remember { mutableStateOf<Place?>(null) }
    // Copies only non-null values, so clearing placePreview leaves lastPreview in place. The exit
    // animation below still has a place to render.
    LaunchedEffect(placePreview) {
        placePreview?.let { lastPreview = it }
    }
    val camera = remember { ExploreMapCamera() }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Map-draw route/segment creation; everything below only matters while [creating].
    var creating by remember { mutableStateOf(false) }
    // What a map-draw produces: a route or a segment. Only meaningful while [creating].
    var createKind by remember { mutableStateOf("route") }
    // In-progress geometry; [RouteEditMap] draws it. Cleared when edit mode ends.
    var createPoints by remember { mutableStateOf<List<RoutePoint>>(emptyList()) }
    var createName by remember { mutableStateOf("") }
    var createSport by remember { mutableStateOf("mtb") }
    var createDirection by remember { mutableStateOf("climb") }       // climb | descent | flat
    var savingRoute by remember { mutableStateOf(false) }
    var showProLock by remember { mutableStateOf(false) }
    var showExitConfirm by remember { mutableStateOf(false) }
    var editMap by remember { mutableStateOf<MapLibreMap?>(null) }
    // Snapping is opt-in via a toggle; when on, the drawn route is snapped onto a path ([RouteSnap]).
    var snapToPath by remember { mutableStateOf(true) }
    // Snapped version of the drawn route, or null when snapping is off or there is too little to snap.
    var snappedLine by remember { mutableStateOf<List<RoutePoint>?>(null) }
    // Debounced: a quick series of taps restarts the effect and snaps once.
    LaunchedEffect(createPoints, snapToPath, createKind) {
        // Segments never snap, and a single point has nothing to snap. Clearing snappedLine here
        // makes saveCreate fall back to the raw drawn points.
        if (createKind != "route" || !snapToPath || createPoints.size < 2) {
            snappedLine = null
            return@LaunchedEffect
        }
        // A new point, toggle or kind within 400 ms cancels this effect before the snap runs. Four
        // quick taps give one snap, not four.
        delay(400)
        snappedLine = RouteSnap.snapToPath(createPoints)
    }

    /** Leaves create mode and wipes everything it accumulated. */
    fun exitCreate() {
        creating = false
        createPoints = emptyList()
        createName = ""
        snappedLine = null
        showExitConfirm = false
        // The map instance comes from RouteEditMap, which is only composed while creating. The
        // zoom buttons go through this reference.
        editMap = null
    }

    /** Asks for confirmation first when there is something to lose, otherwise exits right away. */
    fun requestExitCreate() {
        // A name of only spaces counts as nothing to lose, so it exits without asking.
        if (createPoints.isNotEmpty() || createName.isNotBlank()) {
            showExitConfirm = true
        } else {
            exitCreate()
        }
    }

    /** Starts drawing a new [kind] ("route" or "segment"); drawing needs Pro. */
    fun enterCreate(kind: String) {
        scope.launch {
            // Any failure of the Pro check counts as "not Pro" and shows the lock dialog instead
            // of entering create mode.
            if (runCatching { ApiClient.repo.isPro() }.getOrDefault(false)) {
                // Kind, sport and direction are reset here, not in exitCreate. snapToPath is never
                // reset, so it keeps the user's last choice across drawings.
                createKind = kind
                createPoints = emptyList()
                createName = ""
                createSport = "mtb"
                createDirection = "climb"
                creating = true
            } else {
                showProLock = true
            }
        }
    }

    /** Segments start by picking a route on the map; needs Pro. */
    fun startSegmentPick() {
        scope.launch {
            if (runCatching { ApiClient.repo.isPro() }.getOrDefault(false)) {
                // Switches to the routes layer so routes can be tapped. Tapping one clears
                // pickRouteForSegment in the map's route callback.
                layer = ExploreLayer.ROUTES
                pickRouteForSegment = true
            } else {
                showProLock = true
            }
        }
    }

    /** Saves the drawn route or segment, then leaves create mode and reloads the routes. */
    fun saveCreate() {
        scope.launch {
            savingRoute = true
            try {
                // Taken before the suspending calls, so edits made while the request runs do not
                // change what is sent.
                val points = createPoints
                val name = createName.trim()
                if (createKind == "segment") {
                    ApiClient.repo.createSegment(name, createSport, createDirection, points)
                } else {
                    // Uses the snapped line when there is one, otherwise the raw taps. The line is
                    // null when snapping is off or there are fewer than 2 points.
                    ApiClient.repo.createRoute(name, createSport, snappedLine ?: points)
                }
                // Resolved through context because this runs in a coroutine, outside composition.
                val message = context.getString(
                    if (createKind == "segment") R.string.segment_saved else R.string.routeedit_saved
                )
                // showSnackbar suspends until the snackbar is dismissed. A child coroutine lets
                // exit and reload go ahead at once.
                launch { snackbarHostState.showSnackbar(message) }
                exitCreate()
                // On failure the current list is kept, unlike the initial load, which falls back
                // to an empty list.
                routes = try { ApiClient.repo.listRoutes(sport.ifEmpty { null }) } catch (_: Throwable) { routes }
            } catch (e: HttpException) {
                // The backend refuses drawing for users without Pro.
                if (e.code() == 403) {
                    showProLock = true
                } else {
                    launch { snackbarHostState.showSnackbar(e.message ?: context.getString(R.string.app_save_failed)) }
                }
            } catch (e: Throwable) {
                launch { snackbarHostState.showSnackbar(e.message ?: context.getString(R.string.app_save_failed)) }
            } finally {
                // Runs on success and failure alike, which re-enables the save button through
                // canSaveDraw.
                savingRoute = false
            }
        }
    }

    // Hardware back exits create mode the same way the X button does (confirming if a route is drawn).
    BackHandler(enabled = creating) {
        requestExitCreate()
    }

    val sports = listOf(Sport.HIKE, Sport.RUN, Sport.WALK, Sport.VIA_FERRATA)
    // Only the bike sports ("mtb", "road") get their own colour in the filter panel.
    val isRouteSport = sport == "mtb" || sport == "road"
    // The label is looked up among the BikeRouteKind raw keys. If none matches, for example "hike"
    // or "", the mtb label is shown.
    val sportLabel = BikeRouteKind.entries.firstOrNull { it.raw == sport }
        ?.let { stringResource(it.labelRes) } ?: stringResource(R.string.sport_mtb)
    val sportColor = Theme.sport(if (isRouteSport) sport else "mtb")

    // Both filters apply locally; a sport change additionally reloads the routes below.
    val visibleRoutes = remember(routes, sport) {
        // Empty sport means every sport. The local filter applies at once, while the reload for
        // the new sport is still running.
        if (sport.isEmpty()) routes else routes.filter { it.sport == sport }
    }
    val visiblePlaces = remember(places, category) {
        // Copied to a local so the smart cast to non-null works on the delegated state.
        val selectedCategory = category
        if (selectedCategory != null) places.filter { it.category == selectedCategory.raw } else places
    }
    // The layer only hides data; visibleRoutes and visiblePlaces, and so the count label, stay
    // filtered by sport and category only.
    val mapRoutes = remember(visibleRoutes, layer) {
        if (layer == ExploreLayer.PLACES) emptyList() else visibleRoutes
    }
    val mapPlaces = remember(visiblePlaces, layer) {
        if (layer == ExploreLayer.ROUTES) emptyList() else visiblePlaces
    }
    LaunchedEffect(Unit) {
        // Runs once per composition entry and is capped at 1000 places. A failed load leaves the
        // map without places.
        places = try { ApiClient.repo.listPlaces(bbox = SANDZAK_BBOX, limit = 1000) } catch (_: Throwable) { emptyList() }
    }
    // A failed load shows no routes.
    LaunchedEffect(sport) {
        // A sport change cancels any load still running for the previous key. "" is sent as null,
        // meaning no sport filter.
        routes = try { ApiClient.repo.listRoutes(sport.ifEmpty { null }) } catch (_: Throwable) { emptyList() }
    }

    Box(Modifier.fillMaxSize().background(c.bg)) {
        if (creating) {
            RouteEditMap(
                createPoints,
                { createPoints = it },
                c.isDark,
                Modifier.fillMaxSize(),
                false,
                true,
                // The snapped route, shown while drawing a route.
                if (createKind == "route") snappedLine else null,
                { editMap = it },
            )
            // Close on the left; undo and zoom on the right.
            Row(
                Modifier.align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(Theme.Space.md)
                    .zIndex(2f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                EditMapButton(Icons.Filled.Close) { requestExitCreate() }
                Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    EditMapButton(Icons.AutoMirrored.Filled.Undo, createPoints.isNotEmpty(), {
                        // The button is also disabled when empty, but the guard keeps dropLast
                        // from running on an empty list. Removing a point restarts the snap
                        // effect.
                        if (createPoints.isNotEmpty()) createPoints = createPoints.dropLast(1)
                    })
                    // editMap is null until RouteEditMap hands over its map, so an early tap does
                    // nothing.
                    EditMapButton(Icons.Filled.Add) { editMap?.animateCamera(CameraUpdateFactory.zoomIn()) }
                    EditMapButton(Icons.Filled.Remove) { editMap?.animateCamera(CameraUpdateFactory.zoomOut()) }
                }
            }
            // Name, options and save, kept above the keyboard and the navigation bar.
            Column(
                Modifier.align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .imePadding()
                    .navigationBarsPadding()
                    .padding(horizontal = Theme.Space.md)
                    .padding(bottom = 76.dp)
                    .zIndex(2f)
                    .clip(RoundedCornerShape(Theme.Radius.card))
                    .background(c.surface.copy(alpha = 0.97f))
                    .padding(Theme.Space.md),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    Icon(
                        if (createKind == "segment") Icons.Filled.Timeline else Icons.Filled.Route,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = c.accent,
                    )
                    Text(
                        stringResource(if (createKind == "segment") R.string.explore_new_segment else R.string.explore_new_route),
                        color = c.textPrimary,
                        style = AppType.headline,
                    )
                }
                Text(
                    stringResource(R.string.explore_points_hint, createPoints.size),
                    color = c.textTertiary,
                    style = AppType.caption,
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    OutlinedTextField(
                        value = createName,
                        onValueChange = { createName = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text(if (createKind == "segment") stringResource(R.string.segment_new_name) else stringResource(R.string.routeedit_label_hint)) },
                        singleLine = true,
                    )
                    SportMenuButton(createSport) { createSport = it }
                }
                // The snap toggle exists only for routes; segments are always saved with the raw
                // points.
                if (createKind == "route") {
                    // Route-only: snap-to-path.
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    ) {
                        Text(stringResource(R.string.routeedit_snap_to_path), Modifier.weight(1f), color = c.textPrimary, style = AppType.body)
                        Switch(checked = snapToPath, onCheckedChange = { snapToPath = it })
                    }
                }
                if (createKind == "segment") {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                        listOf(
                            "climb" to R.string.explore_dir_climb,
                            "descent" to R.string.explore_dir_descent,
                            "flat" to R.string.explore_dir_flat,
                        ).forEach { (key, labelRes) ->
                            val selected = createDirection == key
                            Box(
                                Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(Theme.Radius.chip))
                                    .background(if (selected) c.accent else c.surfaceHi)
                                    .clickable { createDirection = key }
                                    .padding(vertical = 8.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    stringResource(labelRes),
                                    style = AppType.caption,
                                    color = if (selected) c.onAccent else c.textSecondary,
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                }
                // At least 2 points and a non-blank name. savingRoute blocks a second submit while
                // one is in flight. One point with a name stays disabled.
                val canSaveDraw = createPoints.size >= 2 && createName.isNotBlank() && !savingRoute
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(Theme.Radius.chip))
                        .background(if (canSaveDraw) c.accent else c.surfaceHi)
                        .clickable(enabled = canSaveDraw) { saveCreate() }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    val saveTint = if (canSaveDraw) c.onAccent else c.textTertiary
                    Icon(Icons.Filled.Check, null, Modifier.size(18.dp), tint = saveTint)
                    Spacer(Modifier.size(6.dp))
                    Text(stringResource(R.string.explore_save), color = saveTint, style = AppType.headline)
                }
            }
        } else {
            // Base map.
            ExploreMap(
                mapRoutes,
                mapPlaces,
                c.isDark,
                { id, name ->
                    if (mapRoutes.any { it.id == id } || routes.any { it.id == id }) {
                        // Any route tap ends pick mode, even though it opens the route screen
                        // rather than starting a segment.
                        pickRouteForSegment = false
                        nav.navigate(Routes.route(id, name))
                    }
                },
                { placePreview = it },
                camera,
                Modifier.fillMaxSize(),
            )
            Column(
                Modifier.align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .statusBarsPadding(),
            ) {
                // Header: title and the "+" menu for adding a place, drawing a route or a segment.
                Box(
                    Modifier.fillMaxWidth()
                        .padding(horizontal = Theme.Space.sm)
                        .padding(top = Theme.Space.xs),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        stringResource(R.string.explore_map),
                        style = AppType.title,
                        color = c.textPrimary,
                    )
                    Box(Modifier.align(Alignment.CenterEnd)) {
                        IconButton(onClick = { addMenuOpen = true }) {
                            Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.place_add), tint = c.textPrimary)
                        }
                        DropdownMenu(expanded = addMenuOpen, onDismissRequest = { addMenuOpen = false }) {
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.place_add)) },
                                onClick = {
                                    addMenuOpen = false
                                    showAddPlace = true
                                },
                                leadingIcon = { Icon(Icons.Filled.Place, null, tint = c.accent) },
                            )
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.routes_draw_on_map)) },
                                onClick = {
                                    addMenuOpen = false
                                    enterCreate("route")
                                },
                                leadingIcon = { Icon(Icons.Filled.Route, null, tint = c.accent) },
                            )
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.routeedit_start_draw_segment)) },
                                onClick = {
                                    addMenuOpen = false
                                    startSegmentPick()
                                },
                                leadingIcon = { Icon(Icons.Filled.Timeline, null, tint = c.accent) },
                            )
                        }
                    }
                }
                // Filter panel. Switching layer resets the sport and/or category filter.
                ExploreFilterPanel(
                    layer,
                    { newLayer ->
                        layer = newLayer
                        // ALL clears both filters. ROUTES drops the place category and PLACES
                        // drops the sport, so a hidden filter never narrows what is shown.
                        when (newLayer) {
                            ExploreLayer.ALL -> {
                                sport = ""
                                category = null
                            }
                            ExploreLayer.ROUTES -> category = null
                            ExploreLayer.PLACES -> sport = ""
                        }
                    },
                    sport,
                    sports,
                    sportLabel,
                    isRouteSport,
                    sportColor,
                    { sport = it },
                    { sport = it.raw },
                    category,
                    { category = it },
                    Modifier.fillMaxWidth().padding(horizontal = Theme.Space.md),
                )
                if (pickRouteForSegment) {
                    Row(
                        Modifier.fillMaxWidth()
                            .padding(horizontal = Theme.Space.md, vertical = Theme.Space.sm)
                            .clip(RoundedCornerShape(Theme.Radius.card))
                            .background(c.surface)
                            .padding(Theme.Space.md),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    ) {
                        Icon(Icons.Filled.Timeline, null, Modifier.size(20.dp), tint = c.accent)
                        Text(
                            stringResource(R.string.explore_pick_route_for_segment),
                            Modifier.weight(1f),
                            color = c.textPrimary,
                            style = AppType.body,
                        )
                        Text(
                            stringResource(R.string.leader_cancel),
                            Modifier.clickable { pickRouteForSegment = false },
                            color = c.accent,
                            style = AppType.caption,
                        )
                    }
                }
            }
            // Count of what the current layer shows.
            Text(
                text = countLabel(context, layer, visibleRoutes.size, visiblePlaces.size),
                modifier = Modifier.align(Alignment.BottomStart)
                    .padding(bottom = 64.dp)
                    .padding(Theme.Space.md)
                    .background(c.surface.copy(alpha = 0.88f), RoundedCornerShape(Theme.Radius.pill))
                    .padding(horizontal = Theme.Space.md, vertical = 6.dp),
                color = c.textPrimary,
                style = AppType.caption,
            )
            MapZoomControls(
                camera,
                Modifier.align(Alignment.BottomEnd)
                    .padding(bottom = 64.dp)
                    .padding(Theme.Space.md)
                    .zIndex(2f),
            )
            // Preview card; tapping it opens the place.
            AnimatedVisibility(
                visible = placePreview != null,
                modifier = Modifier.align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = Theme.Space.md)
                    .padding(bottom = 76.dp)
                    .zIndex(3f),
                enter = slideInVertically { it } + fadeIn(),
                exit = slideOutVertically { it } + fadeOut(),
            ) {
                // Renders lastPreview, not placePreview, because placePreview is already null
                // while the card slides out.
                lastPreview?.let { place ->
                    PlacePreviewCard(
                        place,
                        {
                            // Cleared before navigating so the card is not shown again on return.
                            placePreview = null
                            nav.navigate(Routes.place(place.id, place.name))
                        },
                        { placePreview = null },
                    )
                }
            }
        }
        // The z-order places the snackbar above the preview card (3) and the map controls (2).
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter).zIndex(4f))
    }
    if (showAddPlace) {
        // Once a place is added the sheet closes and the places reload.
        ModalBottomSheet(
            onDismissRequest = { showAddPlace = false },
            sheetState = addPlaceSheet,
            containerColor = c.bg,
        ) {
            AddPlaceSheet({
                scope.launch {
                    // The sheet is hidden before showAddPlace removes it from composition, so it
                    // animates out instead of vanishing.
                    addPlaceSheet.hide()
                    showAddPlace = false
                    // A failed reload keeps the current places rather than emptying the map.
                    places = try { ApiClient.repo.listPlaces(bbox = SANDZAK_BBOX, limit = 1000) } catch (_: Throwable) { places }
                }
            })
        }
    }
    // Exit-create confirmation. Only raised when there's something to lose.
    if (showExitConfirm) {
        AlertDialog(
            onDismissRequest = { showExitConfirm = false },
            confirmButton = {
                TextButton(onClick = { exitCreate() }) {
                    Text(stringResource(R.string.explore_discard), color = c.accent)
                }
            },
            dismissButton = {
                TextButton(onClick = { showExitConfirm = false }) {
                    Text(stringResource(android.R.string.cancel), color = c.textSecondary)
                }
            },
            title = { Text(stringResource(R.string.explore_exit_without_saving), color = c.textPrimary) },
            text = { Text(stringResource(R.string.explore_drawn_route_lost), color = c.textSecondary, style = AppType.body) },
            containerColor = c.surface,
        )
    }
    // Shown when drawing a route or segment needs Pro.
    if (showProLock) {
        AlertDialog(
            onDismissRequest = { showProLock = false },
            confirmButton = {
                TextButton(onClick = { showProLock = false }) {
                    Text(stringResource(android.R.string.ok), color = c.accent)
                }
            },
            icon = { Icon(Icons.Filled.Lock, null, tint = c.accent) },
            title = { Text(stringResource(R.string.explore_locked_pro), color = c.textPrimary) },
            text = { Text(stringResource(R.string.explore_pro_draw_body), color = c.textSecondary, style = AppType.body) },
            containerColor = c.surface,
        )
    }
}
