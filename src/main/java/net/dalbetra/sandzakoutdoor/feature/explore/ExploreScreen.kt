/*
 * Builds the explore map screen as one composable that keeps all its state in remembered Compose
 * values: the layer choice, the sport and category filters, the loaded places and routes, a place
 * preview, and a separate drawing mode for new routes and segments. Places load once, and routes
 * reload whenever the sport filter changes. Both lists are then filtered locally and cut by layer
 * before they reach ExploreMap. Drawing mode swaps ExploreMap for RouteEditMap: each tap grows a
 * point list, a debounced effect snaps that list to a path, and saving posts it through
 * ApiClient.repo and reloads the routes. A route tap on the base map goes through onRouteSelected,
 * which hands the route off and then navigates to segment creation or to the route's board.
 */
package net.dalbetra.sandzakoutdoor.feature.explore

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DirectionsBike
import androidx.compose.material.icons.filled.KeyboardArrowDown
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.CreateRoutePayload
import net.dalbetra.sandzakoutdoor.data.CreateSegmentPayload
import net.dalbetra.sandzakoutdoor.data.BikeRouteKind
import net.dalbetra.sandzakoutdoor.data.Place
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.data.RouteEditHandoff
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.data.RouteSnap
import net.dalbetra.sandzakoutdoor.data.RouteSummary
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.feature.places.AddPlaceSheet
import net.dalbetra.sandzakoutdoor.map.ExploreMap
import net.dalbetra.sandzakoutdoor.map.ExploreMapCamera
import net.dalbetra.sandzakoutdoor.map.RouteEditMap
import net.dalbetra.sandzakoutdoor.ui.Chip
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.categoryIcon
import net.dalbetra.sandzakoutdoor.ui.sportIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.maps.MapLibreMap
import retrofit2.HttpException

/**
 * Bounding box string passed as bbox to every place load on this screen, both the first load and
 * the reload after a place is added, so the two loads ask for the same area.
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
    // Open state of the "+" dropdown. Each menu item closes it before starting its own action.
    var addMenuOpen by remember { mutableStateOf(false) }
    // True while the user is asked to tap the route a new segment belongs to.
    val pickRouteForSegmentState = remember { mutableStateOf(false) }
    // Delegated view of the state object above. The object itself is passed to onRouteSelected so
    // that function can read and clear the flag from outside this composable.
    var pickRouteForSegment by pickRouteForSegmentState
    // True while the add-place bottom sheet is composed. It goes false on dismiss, or after a
    // place is saved once the sheet has hidden.
    var showAddPlace by remember { mutableStateOf(false) }
    // skipPartiallyExpanded opens the sheet straight to full height. The same state object is
    // hidden before the flag drops, so the sheet can animate away.
    val addPlaceSheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Sport key filtering the routes; empty = every sport.
    var sport by remember { mutableStateOf("") }
    // Place category filter. Null shows every category.
    var category by remember { mutableStateOf<PlaceCategory?>(null) }
    // Kept as a state object as well as a delegate, so onRouteSelected can search the full route
    // list for a tapped id.
    val routesState = remember { mutableStateOf<List<RouteSummary>>(emptyList()) }
    var routes by routesState
    // Loaded once over the whole Sandžak bounding box.
    var places by remember { mutableStateOf<List<Place>>(emptyList()) }
    // Place whose card is shown. A marker tap on ExploreMap sets it, and setting it to null hides
    // the card.
    var placePreview by remember { mutableStateOf<Place?>(null) }
    // Last previewed place, kept so the card still has content while it animates out.
    var lastPreview by remember { mutableStateOf<Place?>(null) }
    // Runs on every change of placePreview but copies only non-null values, so clearing the
    // preview leaves lastPreview as it was.
    LaunchedEffect(placePreview) {
        placePreview?.let { lastPreview = it }
    }
    // Camera handle shared between ExploreMap and MapZoomControls, whose buttons call its zoomIn,
    // zoomOut and resetView.
    val camera = remember { ExploreMapCamera() }
    // Scope bound to this composable. The permission, save and sheet coroutines started from click
    // handlers run in it and are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // One host for every snackbar on the screen, used by saveCreate for both success and error
    // messages.
    val snackbarHostState = remember { SnackbarHostState() }
    // Map-draw route/segment creation; everything below only matters while [creating].
    var creating by remember { mutableStateOf(false) }
    // What a map-draw produces: a route or a segment. Only meaningful while [creating].
    var createKind by remember { mutableStateOf("route") }
    // In-progress geometry; [RouteEditMap] draws it. Cleared when edit mode ends.
    var createPoints by remember { mutableStateOf<List<RoutePoint>>(emptyList()) }
    // Must be non-blank before saving (see canSaveDraw). It is trimmed before it is sent.
    var createName by remember { mutableStateOf("") }
    // Reset to "mtb" on every enterCreate and changed through SportMenuButton. It is sent with
    // both routes and segments.
    var createSport by remember { mutableStateOf("mtb") }
    // Sent only in CreateSegmentPayload; route saves ignore it. Reset to "climb" on every
    // enterCreate.
    var createDirection by remember { mutableStateOf("climb") }       // climb | descent | flat
    // True while a save request runs. While set, the save row is greyed and its click is disabled
    // through canSaveDraw.
    var savingRoute by remember { mutableStateOf(false) }
    // Raised when the permission check fails or throws, and when the backend answers a save with
    // 403.
    var showProLock by remember { mutableStateOf(false) }
    // Raised by requestExitCreate when the draft has content, and cleared by exitCreate or by the
    // dialog's Cancel.
    var showExitConfirm by remember { mutableStateOf(false) }
    // Map instance reported by RouteEditMap's callback. The zoom buttons in drawing mode use it
    // and do nothing while it is null.
    var editMap by remember { mutableStateOf<MapLibreMap?>(null) }
    // Snapping is opt-in via a toggle; when on, the drawn route is snapped onto a path ([RouteSnap]).
    var snapToPath by remember { mutableStateOf(true) }
    // Snapped version of the drawn route, or null when snapping is off or there is too little to snap.
    var snappedLine by remember { mutableStateOf<List<RoutePoint>?>(null) }
    // Debounced: a quick series of taps restarts the effect and snaps once.
    LaunchedEffect(createPoints, snapToPath, createKind) {
        // Snapping applies only to routes with the toggle on and at least two points; otherwise
        // any earlier snap is dropped at once. Example: undoing from two points to one clears the
        // snapped line right away.
        if (createKind != "route" || !snapToPath || createPoints.size < 2) {
            snappedLine = null
            return@LaunchedEffect
        }
        // A new point, toggle or kind within 400 ms cancels this effect before the snap runs. Four
        // quick taps give one snap, not four. The line snapped before this change lacks it, so
        // there is none until the new snap.
        snappedLine = null
        delay(400)
        // Reached only if no key changed during the delay. A null result leaves snappedLine null,
        // and saveCreate then snaps the points itself or sends the raw taps.
        snappedLine = RouteSnap.snapToPath(createPoints)
    }

    /** Leaves create mode and wipes everything it accumulated. */
    fun exitCreate() {
        // Resets only the draft geometry and name. createKind, createSport, createDirection and
        // snapToPath keep their values; enterCreate resets all of these except snapToPath on the
        // next entry.
        creating = false
        createPoints = emptyList()
        createName = ""
        snappedLine = null
        // Cleared here so the confirm dialog's Exit button also closes the dialog.
        showExitConfirm = false
        // The edit map leaves composition together with drawing mode, so the old instance is
        // dropped.
        editMap = null
    }

    /** Asks for confirmation first when there is something to lose, otherwise exits right away. */
    fun requestExitCreate() {
        // Example: one tapped point and no name still asks first. Zero points and a name of only
        // spaces exits at once, because a blank name counts as nothing to lose.
        if (createPoints.isNotEmpty() || createName.isNotBlank()) {
            showExitConfirm = true
        } else {
            exitCreate()
        }
    }

    /** Starts drawing a new [kind] ("route" or "segment"); drawing needs Pro. */
    fun enterCreate(kind: String) {
        // The check runs inside a coroutine. Any exception it throws is turned into false by
        // runCatching, so a failed check shows the Pro dialog instead of entering drawing mode.
        scope.launch {
            if (runCatching { App.instance.session.can("create") }.getOrDefault(false)) {
                // Every draft field is reset here, so a new draw never carries over an earlier
                // name, points, sport or direction. The snap toggle keeps its last value.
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
        // Unlike enterCreate, this does not open drawing mode. It forces the Routes layer so
        // routes are drawn and tappable, then sets the pick flag; the next route tap is routed to
        // segment creation by onRouteSelected.
        scope.launch {
            if (runCatching { App.instance.session.can("create") }.getOrDefault(false)) {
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
            // Set inside the coroutine. The finally block clears it on every path, including
            // errors and 403.
            savingRoute = true
            try {
                // Snapshot of the raw tapped points, taken when the coroutine starts.
                val points = createPoints
                // Surrounding spaces are not sent. canSaveDraw already required the name to be
                // non-blank.
                val name = createName.trim()
                if (createKind == "segment") {
                    // Segments send the raw taps together with the chosen direction. No snapping
                    // is applied to them.
                    ApiClient.repo.createSegment(CreateSegmentPayload(name, createSport, createDirection, points = points))
                } else {
                    // Uses the snapped line when there is one, else snaps the taps now (a snap
                    // still pending), else the raw taps: snapping is off or there are fewer than
                    // 2 points.
                    ApiClient.repo.createRoute(CreateRoutePayload(name, createSport, source = "drawn",
                        points = snappedLine ?: (if (snapToPath) RouteSnap.snapToPath(points) else null) ?: points))
                }
                // Resolved through context rather than stringResource, because this code runs in a
                // coroutine outside composition.
                val message = context.getString(
                    if (createKind == "segment") R.string.explore_segment_created else R.string.routeedit_saved
                )
                // Launched as a child coroutine so the suspending showSnackbar does not hold up
                // leaving drawing mode and reloading routes.
                launch { snackbarHostState.showSnackbar(message) }
                // The draft is cleared only after the request succeeds. On any exception it stays,
                // so the user can try again.
                exitCreate()
                // Reloads with the current sport filter, sending null when it is empty. Unlike the
                // sport effect below, a failed reload keeps the old list instead of clearing it.
                routes = try { ApiClient.repo.listRoutes(sport.ifEmpty { null }) } catch (_: Throwable) { routes }
            } catch (e: HttpException) {
                // The backend refuses drawing for users without Pro.
                if (e.code() == 403) {
                    showProLock = true
                } else {
                    // Other HTTP errors show the exception message, or the generic failure string
                    // when the message is null.
                    launch { snackbarHostState.showSnackbar(e.message ?: context.getString(R.string.explore_failed)) }
                }
            } catch (e: Throwable) {
                // Any other failure, such as a network or parsing error, takes the same message
                // path and keeps the draft.
                launch { snackbarHostState.showSnackbar(e.message ?: context.getString(R.string.explore_failed)) }
            } finally {
                savingRoute = false
            }
        }
    }

    // Hardware back exits create mode the same way the X button does (confirming if a route is drawn).
    BackHandler(enabled = creating) {
        requestExitCreate()
    }

    // Sports shown as individual chips on the Routes layer. Bike sports are reached through
    // BikeRouteFilterChip instead.
    val sports = listOf(Sport.HIKE, Sport.RUN, Sport.WALK, Sport.VIA_FERRATA)
    // Only the bike sports ("mtb", "road") get their own colour in the filter panel.
    val isRouteSport = sport == "mtb" || sport == "road"
    // Label for the bike chip: the name of the BikeRouteKind whose raw value equals the sport, or
    // the MTB label when none matches, e.g. for "hike" or an empty sport.
    val sportLabel = BikeRouteKind.entries.firstOrNull { it.raw == sport }
        ?.let { stringResource(it.labelRes) } ?: stringResource(R.string.sport_mtb)
    // Passed to the bike chip, which uses it only as its selected background. Any sport other than
    // "mtb" or "road" falls back to the mtb colour.
    val sportColor = Theme.sport(if (isRouteSport) sport else "mtb")

    // Both filters apply locally; a sport change additionally reloads the routes below.
    val visibleRoutes = remember(routes, sport) {
        // Routes already come from the server filtered by sport. This local pass narrows the list
        // on hand at once, before the reload for a new sport finishes. Example: switching to "run"
        // hides non-run routes immediately.
        if (sport.isEmpty()) routes else routes.filter { it.sport == sport }
    }
    val visiblePlaces = remember(places, category) {
        // Copied into a local val so the smart cast to non-null works inside the filter lambda; a
        // delegated var cannot be smart cast.
        val selectedCategory = category
        // Categories are compared by their raw string, the same form stored on Place.
        if (selectedCategory != null) places.filter { it.category == selectedCategory.raw } else places
    }
    val mapRoutes = remember(visibleRoutes, layer) {
        // The layer only hides data on the map. visibleRoutes and visiblePlaces stay whole, so the
        // count label still reads from them.
        if (layer == ExploreLayer.PLACES) emptyList() else visibleRoutes
    }
    val mapPlaces = remember(visiblePlaces, layer) {
        if (layer == ExploreLayer.ROUTES) emptyList() else visiblePlaces
    }
    // Keyed on Unit, so places load once each time the screen enters composition. A failure leaves
    // the list empty and shows no message.
    LaunchedEffect(Unit) {
        places = try { ApiClient.repo.listPlaces(bbox = SANDZAK_BBOX, limit = 1000) } catch (_: Throwable) { emptyList() }
    }
    // A failed load shows no routes.
    LaunchedEffect(sport) {
        // A new sport cancels any reload still running for the previous one, so a slow earlier
        // answer cannot overwrite the newer list.
        routes = try { ApiClient.repo.listRoutes(sport.ifEmpty { null }) } catch (_: Throwable) { emptyList() }
    }

    Box(Modifier.fillMaxSize().background(c.bg)) {
        // Drawing mode replaces the whole browse layer. The base map, filter panel, count, zoom
        // controls and preview card are not composed while creating.
        if (creating) {
            // Taps reach createPoints through the setter lambda, and each change restarts the snap
            // effect. The last callback hands back the map instance for the zoom buttons.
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
                // Goes through the same confirm-if-content rule as the back button.
                EditMapButton(Icons.Filled.Close) { requestExitCreate() }
                Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    // Removes the last tapped point, e.g. three points become two. The change
                    // restarts the snap debounce, and the button is disabled when there are no
                    // points.
                    EditMapButton(Icons.AutoMirrored.Filled.Undo, createPoints.isNotEmpty(), {
                        if (createPoints.isNotEmpty()) createPoints = createPoints.dropLast(1)
                    })
                    // Has no effect until RouteEditMap has reported its map through the callback.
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
                // Header icon and title switch between the route and segment wording according to
                // createKind.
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
                // Number of tapped points so far, formatted into the hint string. It updates on
                // every tap and every undo.
                Text(
                    stringResource(R.string.explore_points_hint, createPoints.size),
                    color = c.textTertiary,
                    style = AppType.caption,
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    // Name of the draft, weighted to take the row width left over by the sport
                    // button.
                    OutlinedTextField(
                        value = createName,
                        onValueChange = { createName = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text(if (createKind == "segment") stringResource(R.string.explore_segment_name) else stringResource(R.string.explore_route_name)) },
                        singleLine = true,
                    )
                    // Sport picker for the draft. It writes createSport, which both payload types
                    // send.
                    SportMenuButton(createSport) { createSport = it }
                }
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
                // Direction picker shown only for segments: three equal-width toggles, with the
                // chosen one in the accent colour. Tapping one sets createDirection to its key.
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
                // Example: one point with a name cannot save; two points with a name can, unless a
                // save is already running. The same flag sets the row's colour and whether it
                // takes clicks.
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
                    // Text and icon share one tint, so the disabled state reads as one greyed
                    // control.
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
                        // In pick mode the tap opens a segment on that route, otherwise its board.
                        onRouteSelected(mapRoutes, nav, routesState, pickRouteForSegmentState, id, name)
                    }
                },
                { placePreview = it },
                camera,
                Modifier.fillMaxSize(),
            )
            // Top overlay stacked in order: header, filter panel, and the route-pick instruction
            // bar while a segment route is being chosen.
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
                    // The "+" button and its menu are anchored to the right end, so the dropdown
                    // opens beside the button while the title stays centred.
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
                            // Route drawing opens drawing mode directly, once the permission check
                            // passes.
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.explore_create_route)) },
                                onClick = {
                                    addMenuOpen = false
                                    enterCreate("route")
                                },
                                leadingIcon = { Icon(Icons.Filled.Route, null, tint = c.accent) },
                            )
                            // Segment creation first asks for a route to be picked on the map
                            // instead of opening drawing mode.
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.explore_create_segment)) },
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
                        // Example: choosing Routes while the Run chip is set keeps the sport but
                        // clears the category. Choosing All clears both, because All shows no chip
                        // row where they could be undone.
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
                // Instruction bar during route picking. Cancel only clears the flag; the layer
                // stays on Routes.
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
            // Zoom buttons act on the shared camera. They use the same bottom offset as the count
            // label, on the opposite side.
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
                // Null only before any place has been previewed; in that case the visibility block
                // draws nothing.
                lastPreview?.let { place ->
                    PlacePreviewCard(
                        place,
                        {
                            // The preview is cleared before navigating, so the card is closed when
                            // the user comes back to the map.
                            placePreview = null
                            nav.navigate(Routes.place(place.id, place.name))
                        },
                        { placePreview = null },
                    )
                }
            }
        }
        // Composed outside the creating branch, so save messages show in either mode. zIndex 4
        // keeps it above the preview card at 3.
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter).zIndex(4f))
    }
    // Placed outside the Box because ModalBottomSheet draws in its own window above the screen.
    if (showAddPlace) {
        // Once a place is added the sheet closes and the places reload.
        ModalBottomSheet(
            onDismissRequest = { showAddPlace = false },
            sheetState = addPlaceSheet,
            containerColor = c.bg,
        ) {
            // Called after a place is saved. The sheet hides with its animation first, then the
            // flag removes it, and places reload over the same box; a failed reload keeps the
            // current list.
            AddPlaceSheet({
                scope.launch {
                    addPlaceSheet.hide()
                    showAddPlace = false
                    places = try { ApiClient.repo.listPlaces(bbox = SANDZAK_BBOX, limit = 1000) } catch (_: Throwable) { places }
                }
            })
        }
    }
    // Exit-create confirmation. Only raised when there's something to lose.
    if (showExitConfirm) {
        // Exit discards the draft through exitCreate, which also clears this flag. Cancel or an
        // outside dismiss keeps drawing with the draft intact.
        AlertDialog(
            onDismissRequest = { showExitConfirm = false },
            confirmButton = {
                TextButton(onClick = { exitCreate() }) {
                    Text(stringResource(R.string.explore_exit), color = c.accent)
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
        // A single OK button. Dismissing only clears the flag, so the layer and any draft stay as
        // they were.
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

/** Predaje odabranu rutu za uređivanje i otvara odabir segmenta na ruti ili Board tab. */
private fun onRouteSelected(
    list: List<RouteSummary>,
    nav: NavController,
    routes: MutableState<List<RouteSummary>>,
    segmentOnRoutePicking: MutableState<Boolean>,
    id: String,
    name: String,
) {
    // Looks in the passed list first, then in the full route list. A handoff is set only when one
    // of them holds the id; an id found in neither still navigates, with no handoff set.
    val summary = list.find { it.id == id } ?: routes.value.find { it.id == id }
    if (summary != null) RouteEditHandoff.set(summary.id, summary.sport, summary.geom)
    // The pick flag is cleared before navigating, so after coming back, route taps open boards
    // again.
    if (segmentOnRoutePicking.value) {
        segmentOnRoutePicking.value = false
        nav.navigate(Routes.segmentOnRoute(id, name))
    } else {
        // Outside pick mode, a tap opens the board for the route, with the kind "route" and the
        // tapped name.
        nav.navigate(Routes.board("route", id, name))
    }
}

/** Dugme s ikonom odabranog sporta koje otvara meni za izbor sporta. */
@Composable
private fun SportMenuButton(selected: String, onSelect: (String) -> Unit) {
    // Open state is local to each button instance and resets when the button leaves composition.
    var open by remember { mutableStateOf(false) }

    Box {
        // Shows the selected sport's icon in that sport's colour. The whole box opens the menu.
        Box(
            modifier = Modifier
                .size(width = 48.dp, height = 56.dp)
                .clip(RoundedCornerShape(Theme.Radius.chip))
                .background(Theme.colors.surfaceHi)
                .clickable { open = true },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                sportIcon(selected),
                contentDescription = stringResource(R.string.explore_sport),
                tint = Theme.sport(selected),
                modifier = Modifier.size(22.dp),
            )
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Lists every Sport entry, unlike the filter chips, which use a chosen subset. Picking
            // one reports its raw key and closes the menu.
            Sport.entries.forEach { s ->
                DropdownMenuItem(
                    text = { Text(stringResource(s.labelRes)) },
                    onClick = {
                        onSelect(s.raw)
                        open = false
                    },
                    leadingIcon = { Icon(sportIcon(s.raw), null, tint = Theme.sport(s.raw)) },
                )
            }
        }
    }
}

/**
 * Round translucent button for the drawing overlay. When disabled, the background drops to half
 * opacity, the icon turns tertiary, and IconButton ignores clicks.
 */
@Composable
private fun EditMapButton(icon: ImageVector, enabled: Boolean = true, onClick: () -> Unit) {
    val c = Theme.colors
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(34.dp)
            .background(c.surface.copy(alpha = if (enabled) 0.92f else 0.5f), CircleShape),
        enabled = enabled
    ) {
        Icon(icon, contentDescription = null, tint = if (enabled) c.textPrimary else c.textTertiary,
            modifier = Modifier.size(18.dp))
    }
}

/**
 * Three round buttons wired to the explore camera, top to bottom: zoom in, zoom out and reset
 * view.
 */
@Composable
private fun MapZoomControls(camera: ExploreMapCamera, modifier: Modifier = Modifier) {
    val c = Theme.colors
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        MapZoomButton(icon = Icons.Default.Add, colors = c, onClick = camera::zoomIn)
        MapZoomButton(icon = Icons.Default.Remove, colors = c, onClick = camera::zoomOut)
        MapZoomButton(icon = Icons.Default.AspectRatio, colors = c, onClick = camera::resetView)
    }
}

/**
 * Round 36 dp button without a content description. Clicks go straight to the given callback, and
 * its colours come from the caller.
 */
@Composable
private fun MapZoomButton(icon: ImageVector, colors: AppColors, onClick: () -> Unit) {
    val c = colors
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(c.surface.copy(alpha = 0.92f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = c.textPrimary.copy(alpha = 0.82f),
            modifier = Modifier.size(18.dp)
        )
    }
}

/**
 * Counts come from the filtered lists, not the layer-cut map lists. Example: on Routes with 12
 * routes and 40 places loaded, only 12 is formatted. The when has no else branch, so a new layer
 * value must add a case here.
 */
private fun countLabel(context: Context, layer: ExploreLayer, routeCount: Int, placeCount: Int): String {
    return when (layer) {
        ExploreLayer.ALL -> context.getString(R.string.explore_count_all, routeCount, placeCount)
        ExploreLayer.ROUTES -> context.getString(R.string.explore_count_routes, routeCount)
        ExploreLayer.PLACES -> context.getString(R.string.explore_count_places, placeCount)
    }
}


/**
 * Filter panel for the explore screen: a row of layer pills, then the chips
 * that belong to the selected layer (sports and bike routes, or place categories).
 */
@Composable
private fun ExploreFilterPanel(
    layer: ExploreLayer,
    onLayerSelected: (ExploreLayer) -> Unit,
    sportRaw: String,
    sports: List<Sport>,
    bikeRouteLabel: String,
    bikeRouteSelected: Boolean,
    bikeRouteColor: Color,
    onSportSelected: (String) -> Unit,
    onBikeRouteSelected: (BikeRouteKind) -> Unit,
    category: PlaceCategory?,
    onCategorySelected: (PlaceCategory?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Theme colours read once and shared by all the pills.
    val chipColors = Theme.colors
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Equal-width layer pills, centred in a single row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One pill of fixed width per ExploreLayer entry, in declaration order. The selected
            // pill uses the primary colour and the others a translucent surface.
            ExploreLayer.entries.forEach { item ->
                val selected = layer == item
                Text(
                    text = stringResource(item.labelRes),
                    modifier = Modifier
                        .width(layerPillWidth)
                        .clip(RoundedCornerShape(Theme.Radius.pill))
                        .background(
                            if (selected) {
                                chipColors.primary
                            } else {
                                chipColors.surfaceHi.copy(alpha = 0.88f)
                            },
                        )
                        .clickable { onLayerSelected(item) }
                        .padding(vertical = 8.dp),
                    color = if (selected) chipColors.onAccent else chipColors.textPrimary,
                    style = AppType.caption,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // Fixed-height slot, so the panel keeps its height when switching layers, including All,
        // which shows no chips.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(chipRowHeight),
            contentAlignment = Alignment.CenterStart,
        ) {
            when (layer) {
                ExploreLayer.ALL -> Unit
                // Routes chips: All, then the bike dropdown chip, then the listed sports. The row
                // scrolls sideways when it is wider than the screen.
                ExploreLayer.ROUTES -> Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Selected only when no sport filter is set. Tapping it sends an empty sport,
                    // which ExploreScreen loads as every sport.
                    Chip(
                        title = stringResource(R.string.chip_all),
                        selected = sportRaw.isEmpty(),
                        onClick = { onSportSelected("") },
                    )
                    // Reports a BikeRouteKind. ExploreScreen stores the kind's raw value as the
                    // sport.
                    BikeRouteFilterChip(
                        text = bikeRouteLabel,
                        selected = bikeRouteSelected,
                        color = bikeRouteColor,
                        onSelect = onBikeRouteSelected,
                    )
                    sports.forEach { sport ->
                        Chip(
                            title = stringResource(sport.labelRes),
                            selected = sportRaw == sport.raw,
                            selectedColor = Theme.sport(sport.raw),
                            icon = sportIcon(sport.raw),
                            onClick = { onSportSelected(sport.raw) },
                        )
                    }
                }
                // Places chips: All, then each category from PlaceCategory.exploreFilters, also
                // scrolling sideways.
                ExploreLayer.PLACES -> Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    Chip(
                        title = stringResource(R.string.chip_all),
                        selected = category == null,
                        onClick = { onCategorySelected(null) },
                    )
                    // Each chip takes the category colour when selected and reports the
                    // PlaceCategory itself, not its raw string.
                    PlaceCategory.exploreFilters
                        .forEach { cat ->
                            Chip(
                                title = stringResource(cat.labelRes),
                                selected = category == cat,
                                selectedColor = Theme.category(cat.raw),
                                icon = categoryIcon(cat.raw),
                                onClick = { onCategorySelected(cat) },
                            )
                        }
                }
            }
        }
    }
}

// Bike route filter chip: tapping it opens a dropdown of the bike route kinds.
@Composable
private fun BikeRouteFilterChip(text: String, selected: Boolean, color: Color, onSelect: (BikeRouteKind) -> Unit) {
    // Dropdown open state, local to the chip. Choosing any item closes it.
    var expanded by remember { mutableStateOf(false) }
    // A trailing caret marks the chip as a dropdown.
    Box {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(Theme.Radius.pill))
                .background(if (selected) color else Theme.colors.surfaceHi)
                .clickable { expanded = true }
                .padding(horizontal = Theme.Space.md, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tint for the current state so glyph and text stay visible both on the solid-accent
            // selected chip and on the unselected chip (surfaceHi).
            val onAccent = if (selected) Theme.colors.onAccent else Theme.colors.textPrimary
            // Always the mtb glyph, whatever bike kind is chosen; the text names the kind.
            Icon(sportIcon("mtb"), contentDescription = null, modifier = Modifier.size(13.dp), tint = onAccent)
            Text(text, style = AppType.caption, color = onAccent, maxLines = 1)
            Icon(
                Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = onAccent,
            )
        }
        // Lists every BikeRouteKind entry. The chosen one is passed up unchanged.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            BikeRouteKind.entries.forEach { option ->
                DropdownMenuItem(
                    text = { BikeRouteKindLabel(option) },
                    onClick = {
                        onSelect(option)
                        expanded = false
                    },
                )
            }
        }
    }
}

/** Label and icon for a bike-route kind in the filter dropdown. */
@Composable
private fun BikeRouteKindLabel(kind: BikeRouteKind) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // MTB uses the sport glyph; road and gravel use the generic bicycle icon.
        val bikeIcon =
            if (kind == BikeRouteKind.MTB) {
                sportIcon("mtb")
            } else {
                Icons.Filled.DirectionsBike
            }
        // Icon size matches the chip caret so menu rows line up with the chip.
        Icon(imageVector = bikeIcon, contentDescription = null, modifier = Modifier.size(14.dp))
        Text(
            text =
                stringResource(kind.labelRes),
            style = AppType.body,
        )
    }
}

@Composable
private fun PlacePreviewCard(place: Place, onClick: () -> Unit, onClose: () -> Unit) {
    val c = Theme.colors

    // When the place has no cover, resolve the thumbnail from the first photo
    // of the place detail.
    val thumb = remember(place.id) { mutableStateOf(place.coverUrl?.takeIf { it.isNotBlank() }) }
    // Keyed on the place id, so a new place restarts the fetch while remember starts again from
    // that place's cover. The fetch is skipped when a cover exists; a failed request or a place
    // with no photos leaves the thumbnail null, and the category icon is shown.
    LaunchedEffect(place.id) {
        if (thumb.value != null) return@LaunchedEffect
        thumb.value = runCatching { ApiClient.repo.getPlace(place.id) }.getOrNull()?.photos?.firstOrNull()
    }

    // A category string that PlaceCategory.from does not recognise is used as its own label.
    val category = PlaceCategory.from(place.category)
    val categoryLabel = category?.let { stringResource(it.labelRes) } ?: place.category
    // An elevation of zero or below counts as missing. Example: 1234.7 is shown as "· 1234 m",
    // because toInt truncates.
    val elevation = place.elevationM?.takeIf { it > 0 }
    val subtitle = buildString {
        append(categoryLabel)
        if (elevation != null) append(" · ${elevation.toInt()} m")
    }

    // The Box lets the close button sit over the card's top-right corner, above the clickable row,
    // so tapping it closes the card instead of opening the place.
    Box {
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(Theme.Radius.card))
                .background(c.surface)
                .clickable(onClick = onClick)
                .padding(Theme.Space.md),
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Fixed 60 dp square thumbnail with chip-rounded corners.
            Box(
                modifier = Modifier.size(60.dp).clip(RoundedCornerShape(Theme.Radius.chip)),
                contentAlignment = Alignment.Center,
            ) {
                val img = thumb.value
                // The photo is cropped to fill the square. Without a photo, a tinted category icon
                // is shown instead.
                if (img != null) {
                    AsyncImage(
                        model = img,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    Box(
                        modifier = Modifier.fillMaxSize()
                            .background(Theme.category(place.category).copy(alpha = 0.18f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = categoryIcon(place.category),
                            contentDescription = null,
                            tint = Theme.category(place.category),
                            modifier = Modifier.size(26.dp),
                        )
                    }
                }
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(place.name, style = AppType.headline, color = c.textPrimary, maxLines = 1)
                // Category + elevation context.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    Icon(
                        imageVector = categoryIcon(place.category),
                        contentDescription = null,
                        tint = c.textSecondary,
                        modifier = Modifier.size(13.dp),
                    )
                    Text(subtitle, style = AppType.caption, color = c.textSecondary, maxLines = 1)
                }
                // Only a text cue; the click target is the whole row.
                Text(
                    text = stringResource(R.string.explore_details),
                    style = AppType.caption,
                    color = c.accent,
                )
            }
            // Chevron marking the row as opening the place's page.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = c.textTertiary,
                modifier = Modifier.size(20.dp),
            )
        }
        // Explicit dismiss button.
        IconButton(
            onClick = onClose,
            modifier = Modifier.align(Alignment.TopEnd),
        ) {
            Icon(
                Icons.Filled.Close,
                contentDescription = stringResource(R.string.explore_close),
                tint = c.textTertiary,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
