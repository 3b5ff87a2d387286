/*
 * Shows the detail screen for a single route or segment: a map with an elevation profile, the
 * route or segment stats, the effort leaderboard with gender and bike filters, and the actions for
 * the owner or a moderator. Launched effects load the user's role, the geometry and the
 * leaderboard rows into remembered state. The list reads that state, and changing a filter chip
 * re-keys the leaderboard effect, so the rows load again. Action buttons launch calls on the
 * composition scope. They share one actionBusy flag and report results through one snackbar. Small
 * composables below draw the segment rows, the review and export actions, the header and each
 * effort row.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import java.util.Locale
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityStreams
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.EffortRow
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.RouteGeometry
import net.dalbetra.sandzakoutdoor.data.RouteSegment
import net.dalbetra.sandzakoutdoor.data.RouteStatus
import net.dalbetra.sandzakoutdoor.data.SurfaceClass
import net.dalbetra.sandzakoutdoor.feature.detail.ActivityGraphCard
import net.dalbetra.sandzakoutdoor.feature.detail.Metric
import net.dalbetra.sandzakoutdoor.feature.routeedit.RouteExport
import net.dalbetra.sandzakoutdoor.map.TrackMap
import net.dalbetra.sandzakoutdoor.ui.AppCard
import net.dalbetra.sandzakoutdoor.ui.BikeTypeTag
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.StatView
import net.dalbetra.sandzakoutdoor.ui.directionIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import net.dalbetra.sandzakoutdoor.ui.theme.color
import org.maplibre.android.geometry.LatLng

/**
 * Medal palette shared by rankColor and the king/queen markers; Gold also colours the king title
 * text and crown.
 */
private val Gold = color(0xF2C14E)
private val Silver = color(0xC3CBD1)
private val Bronze = color(0xCD7F46)
/**
 * Used only for the queen crown and the queen title line, so female leaders stand apart from the
 * gold king.
 */
private val RoseQueen = color(0xE879A6)

/**
 * Any kind other than "segment" takes the route branches everywhere below. The title only seeds
 * displayTitle, which renaming then replaces locally.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeaderboardDetailScreen(
    nav: NavController,
    kind: String,
    id: String,
    title: String,
) {
    // All state below is remembered without keys, so it survives recomposition but is not reset if
    // kind or id change while this screen stays composed. The keyed effects overwrite most of it
    // in that case.
    val colors = Theme.colors
    // An empty string means no filter; the leaderboard effect turns it into null before calling
    // the repository.
    val gender = remember { mutableStateOf("") }
    val bikeType = remember { mutableStateOf("") }
    // Stays empty when the fetch fails, which the list then shows as the no-efforts item rather
    // than an error.
    val rows = remember { mutableStateOf<List<EffortRow>>(emptyList()) }
    // Starts true so the spinner shows before the first leaderboard fetch completes, and it is set
    // true again on every filter change.
    val loading = remember { mutableStateOf(true) }

    // Tačke geometrije za crtanje na mapi.
    val coords = remember { mutableStateOf<List<LatLng>>(emptyList()) }

    // Visina po tački (0 ako je nema) i kumulativna distanca.
    val ele = remember { mutableStateOf<List<Double>>(emptyList()) }
    // Same length as coords. Entry i is the haversine metres from the first point to point i, so
    // it starts at 0.0 and never decreases.
    val distCum = remember { mutableStateOf<List<Double>>(emptyList()) }

    // Ukupna distanca i uspon rute/segmenta.
    val distanceM = remember { mutableStateOf(0.0) }
    // Both totals come from the server's detail record, not from summing the geometry locally.
    val gainM = remember { mutableStateOf(0.0) }

    // Prosječni nagib segmenta; za rutu null.
    val grade = remember { mutableStateOf<Double?>(null) }
    // The point of the track picked on the map or the profile.
    val selectedIndex = remember { mutableStateOf<Int?>(null) }

    // Vlasništvo i ovlasti za uređivanje.
    val canEdit = remember { mutableStateOf(false) }   // vlasnik ILI editor/admin/superadmin
    // True for the editor, admin and superadmin roles. It turns on the review and marker actions
    // and, together with ownership, canEdit.
    val isModerator = remember { mutableStateOf(false) }

    // Superadmin za odobravanje/odbijanje.
    val isSuperadmin = remember { mutableStateOf(false) }
    // Set from two places: the role effect (route ownership through the user's own route list) and
    // the detail effect (isMine flag on the route or segment).
    val isOwner = remember { mutableStateOf(false) }

    // Status rute/segmenta; null dok se ne učita detalj.
    val routeStatus = remember { mutableStateOf<String?>(null) }

    // Klasa površine rute.
    val surfaceClass = remember { mutableStateOf<String?>(null) }
    // Only routes carry a review note; it is shown to editors when the route is rejected.
    val reviewNote = remember { mutableStateOf<String?>(null) }
    // A single flag for every mutating call, so any in-flight hide, revert, delete, rename or
    // reject disables the other buttons that check it.
    val actionBusy = remember { mutableStateOf(false) }
    // Flags controlling whether the reject and export dialogs are drawn in the Box overlay below.
    val showReject = remember { mutableStateOf(false) }
    val showExport = remember { mutableStateOf(false) }

    // Segmenti rute.
    val routeSegs = remember { mutableStateOf<List<RouteSegment>>(emptyList()) }
    // The rename dialog's visibility and its edit buffer; the buffer is kept between openings of
    // the dialog.
    val showRename = remember { mutableStateOf(false) }
    val renameText = remember { mutableStateOf("") }

    // Ime segmenta (kind="segment").
    val segName = remember { mutableStateOf("") }
    // Drives the app bar title, the export file name and the share action; renameAction updates it
    // after a successful rename.
    val displayTitle = remember { mutableStateOf(title) }

    // Coroutines launched here are cancelled when the screen leaves composition, so a popBackStack
    // after a call also ends any remaining snackbar work.
    val scope = rememberCoroutineScope()
    // One host for all result messages; showSnackbar suspends until the message is dismissed, so
    // code after it in the same coroutine waits.
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current

    // Each pair maps the filter key sent to the server to its label; the first entry, with the
    // empty key, means no filter and matches the initial state.
    val genderOptions = listOf(
        "" to stringResource(R.string.leader_gender_all),
        "m" to stringResource(R.string.leader_gender_male),
        "f" to stringResource(R.string.leader_gender_female),
    )
    // Same shape as genderOptions; the keys are the bike type values passed to the leaderboard
    // call.
    val bikeOptions = listOf(
        "" to stringResource(R.string.leader_bike_all),
        "mtb" to stringResource(R.string.leader_bike_mtb),
        "road" to stringResource(R.string.leader_bike_road),
        "gravel" to stringResource(R.string.leader_bike_gravel),
        "ebike" to stringResource(R.string.leader_bike_ebike),
    )

    // Uloga korisnika; za rutu i vlasništvo preko liste vlastitih ruta. Za segment
    // vlasništvo dolazi iz detalja segmenta.
    LaunchedEffect(id, kind) {
        // Any failure (role lookup or route list) is swallowed, leaving the flags false; the
        // detail effect can still grant ownership through isMine.
        runCatching {
            // Only these three role strings count as moderator; any other role or a missing role
            // leaves both flags false.
            ApiClient.repo.me().role.let { r ->
                isModerator.value = r == "editor" || r == "admin" || r == "superadmin"
                isSuperadmin.value = r == "superadmin"
            }
            // Ownership of a route is found by scanning the user's own routes for this id. For a
            // segment, this effect only sets the role flags.
            if (kind == "route") {
                // If the id is absent from the user's routes, isOwner becomes false here; the
                // detail effect may set it true again when the route reports isMine.
                val detail = ApiClient.repo.listRoutes(mine = true).firstOrNull { it.id == id }
                isOwner.value = detail != null
                canEdit.value = isModerator.value || isOwner.value
            }
        }
    }

    // Keyed on the filter values too, so tapping a chip cancels any running fetch and starts a new
    // one with the new filters.
    LaunchedEffect(kind, id, gender.value, bikeType.value) {
        loading.value = true
        // Example: the "All" chip stores "", which becomes null, so that filter is left out of the
        // request; "mtb" is passed as is.
        val g = gender.value.ifEmpty { null }
        val b = bikeType.value.ifEmpty { null }
        // A failed request yields an empty list rather than an error state; loading is cleared
        // either way on the next line.
        rows.value = runCatching {
            if (kind == "segment") {
                ApiClient.repo.segmentLeaderboard(id, g, b)
            } else {
                ApiClient.repo.routeLeaderboard(id, g, b)
            }
        }.getOrDefault(emptyList())
        loading.value = false
    }

    // Loads the detail record and geometry once per kind and id. A failure anywhere in the block
    // leaves the defaults (no map, zero stats) in place.
    LaunchedEffect(kind, id) {
        runCatching {
            val geom = if (kind == "segment") {
                val s = ApiClient.repo.getSegment(id)
                distanceM.value = s.distanceM
                gainM.value = s.elevGainM
                grade.value = s.avgGrade
                routeStatus.value = s.status
                segName.value = s.name
                // The isMine flag only ever grants ownership and edit rights here; it never clears
                // them.
                if (s.isMine) {
                    isOwner.value = true
                    canEdit.value = true
                }
                s.geom
            } else {
                val r = ApiClient.repo.getRoute(id)
                distanceM.value = r.distanceM
                gainM.value = r.elevGainM
                // Keeping this null makes DetailHeader draw a spacer instead of the grade stat.
                grade.value = null   // ruta nema jedan prosječni nagib
                routeStatus.value = r.status
                surfaceClass.value = r.surfaceClass
                reviewNote.value = r.reviewNote
                if (r.isMine) {
                    isOwner.value = true
                    canEdit.value = true
                }
                r.geom
            }
            // Koordinate su [lon, lat, ele?].
            val coordinates = geom?.coordinates ?: emptyList()
            // Entries with fewer than two numbers are dropped here but still counted in the
            // elevation list, so the two lists can differ in length. DetailHeader checks the sizes
            // before drawing the profile.
            val points = coordinates.mapNotNull { c ->
                if (c.size >= 2) LatLng(c[1], c[0]) else null
            }
            // A missing third value becomes 0.0. A track with no elevation data is therefore flat
            // zeros, which DetailHeader's range check hides.
            val elevation = coordinates.map { c -> c.getOrNull(2) ?: 0.0 }
            // Running total captured by the lambda; mapIndexed visits points in order, so each
            // entry adds one leg to the previous sum.
            var acc = 0.0
            // Example: three points with legs of 1200 m and 800 m give [0.0, 1200.0, 2000.0].
            val cumulative = points.mapIndexed { i, p ->
                if (i > 0) acc += RouteGeometry.haversineM(points[i - 1].latitude, points[i - 1].longitude, p.latitude, p.longitude)
                acc
            }
            // All three lists are published at the end, together, so the header never sees new
            // points with old distances.
            coords.value = points
            ele.value = elevation
            distCum.value = cumulative
        }
    }

    // Segmenti rute (samo za kind="route").
    LaunchedEffect(kind, id) {
        // Segments have no sub-segments, so this effect does nothing for them and routeSegs stays
        // empty.
        if (kind != "route") return@LaunchedEffect
        // A failure gives an empty list, which hides the segments item.
        routeSegs.value = runCatching { ApiClient.repo.routeSegments(id) }.getOrDefault(emptyList())
    }

    // Assumes rows arrive in rank order: the first row of each gender is taken as king or queen.
    // With a gender filter active, only one of the two can be found.
    val topMale = rows.value.firstOrNull { it.gender == "m" }?.username
    val topFemale = rows.value.firstOrNull { it.gender == "f" }?.username

    Box(Modifier.fillMaxSize().background(colors.bg)) {
        Column(Modifier.fillMaxSize()) {
            // Zero window insets stop the bar from adding its own status-bar padding.
            TopAppBar(
                title = { LeaderboardDetailScreenTitleText(colors, displayTitle).invoke() },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) { LeaderboardDetailScreenBackIcon(colors).invoke() }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )

            // Every section below is a lazy item keyed by a fixed string, so items keep their
            // identity when sections appear or disappear.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                contentPadding = PaddingValues(horizontal = Theme.Space.lg, vertical = Theme.Space.sm),
            ) {
                // Map, elevation profile and the distance, climb and grade.
                if (coords.value.size >= 2) {
                    item(key = "header") {
                        // Passes the state holders rather than values, so a map or profile scrub
                        // can write selectedIndex and both views follow the same point.
                        LeaderboardDetailScreenDetailHeaderItem(colors, coords, ele, distCum, distanceM, gainM, grade, selectedIndex).invoke(this)
                    }
                }
                // A route's actions (follow, edit, surfaces, markers, review, export); a
                // segment's submit and review.
                if (kind == "route") {
                    // Route actions receive the shared flags and dialog toggles; reject and export
                    // open the dialogs drawn over the list below.
                    item(key = "actions") {
                        RouteActionsItem(nav, id, displayTitle.value, scope, context, canEdit, isModerator, isSuperadmin, isOwner,
                            routeStatus, surfaceClass, reviewNote, actionBusy, snackbar, showReject, showExport).invoke(this)
                    }
                    // Added only once the route's segment list has loaded and is non-empty.
                    if (routeSegs.value.isNotEmpty()) item(key = "segments") { RouteSegmentsItem(colors, routeSegs, nav) }
                } else {
                    item(key = "actions") {
                        // Segments use a separate action set that shares the same busy flag,
                        // snackbar and reject dialog state.
                        ActionButtonsItem(scope, id, context, isOwner, routeStatus, actionBusy, snackbar, isModerator, showReject)(this)
                    }
                }

                // Filteri po spolu i tipu bicikla.
                item(key = "gender") {
                    // Each chip writes the gender state, which re-keys the leaderboard effect; the
                    // chips scroll sideways if they do not fit.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                        items(genderOptions.size) { GenderChipItem(genderOptions, gender)(this, it) }
                    }
                }
                item(key = "bike") {
                    Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                        // Selecting a chip that is already selected writes the same value, so the
                        // effect is not restarted.
                        bikeOptions.forEach { (key, label) ->
                            FilterChip(
                                selected = bikeType.value == key,
                                onClick = { bikeType.value = key },
                                label = { Text(label) },
                            )
                        }
                    }
                }

                when {
                    // Loading wins over the old rows, so a filter change briefly replaces the list
                    // with the spinner.
                    loading.value -> item { CircularProgressIndicator(color = colors.accent) }
                    // Covers both a real empty board and a failed fetch, since failure yields an
                    // empty list.
                    rows.value.isEmpty() -> item { NoEffortsItem(colors) }
                    else -> items(rows.value.size, itemContent = leaderboardDetailItemContent(rows.value, topMale, topFemale))
                }

                // --- Akcije vlasnika/moderatora: preimenuj, sakrij, izbriši, vrati u nacrt ---
                if (canEdit.value) {
                    // Opens the rename dialog; the dialog itself is drawn in the Box overlay
                    // below.
                    item { RenameButtonItem(displayTitle, renameText, showRename) }
                    item {
                        OutlinedButton(
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !actionBusy.value,
                            onClick = {
                                scope.launch {
                                    // Set inside the coroutine, so the button stays enabled for
                                    // the brief moment until the launched work starts.
                                    actionBusy.value = true
                                    runCatching {
                                        if (kind == "route") {
                                            ApiClient.repo.hideRoute(id)
                                        } else {
                                            ApiClient.repo.hideSegment(id)
                                        }
                                    }.onSuccess {
                                        // The snackbar suspends until dismissed, so the screen
                                        // pops back only after the message has gone.
                                        snackbar.showSnackbar(context.getString(R.string.leader_done))
                                        nav.popBackStack()
                                    }.onFailure {
                                        snackbar.showSnackbar(context.getString(R.string.leader_failed))
                                    }
                                    // Reset after both outcomes. After a successful pop the scope
                                    // may already be cancelled, so this line is not reached then.
                                    actionBusy.value = false
                                }
                            },
                        ) { Text(stringResource(R.string.leader_hide)) }
                    }
                    // Revert is offered only while the status is "approved". On success the status
                    // becomes "pending", which brings back the approve/reject buttons for moderators.
                    if (kind == "route" && routeStatus.value == "approved") {
                        item {
                            OutlinedButton(
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !actionBusy.value,
                                onClick = {
                                    scope.launch {
                                        actionBusy.value = true
                                        // Only the local status is changed on success; the route
                                        // is not reloaded from the server.
                                        runCatching { ApiClient.repo.revertRoute(id) }
                                            .onSuccess {
                                                // Setting "pending" removes this item and, in
                                                // RouteActions, brings back the review row for
                                                // reviewers allowed to act on it.
                                                routeStatus.value = "pending"
                                                snackbar.showSnackbar(context.getString(R.string.leader_done))
                                            }
                                            .onFailure { snackbar.showSnackbar(context.getString(R.string.leader_failed)) }
                                        actionBusy.value = false
                                    }
                                },
                            ) { Text(stringResource(R.string.leader_revert)) }
                        }
                    }
                    item {
                        OutlinedButton(
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !actionBusy.value,
                            onClick = {
                                scope.launch {
                                    // Delete follows the same busy, snackbar and pop pattern as
                                    // hide, so a deleted item is left behind after its message.
                                    actionBusy.value = true
                                    runCatching {
                                        if (kind == "route") {
                                            ApiClient.repo.deleteRoute(id)
                                        } else {
                                            ApiClient.repo.deleteSegment(id)
                                        }
                                    }.onSuccess {
                                        snackbar.showSnackbar(context.getString(R.string.leader_done))
                                        nav.popBackStack()
                                    }.onFailure {
                                        snackbar.showSnackbar(context.getString(R.string.leader_failed))
                                    }
                                    actionBusy.value = false
                                }
                            },
                        ) { Text(stringResource(R.string.leader_delete), color = colors.danger) }
                    }
                }
            }
        }

        // Drawn last in the Box, so messages sit above the list and at the bottom of the screen.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))

        // The dialog stays open while the reject call runs and closes only after rejectAction
        // returns.
        if (showReject.value) {
            RejectDialog(
                onDismiss = { showReject.value = false },
                onConfirm = { note ->
                    scope.launch {
                        actionBusy.value = true
                        // The note is trimmed here; RejectDialog passes the raw text and allows an
                        // empty note.
                        rejectAction(kind, id, note.trim(), snackbar, context, routeStatus, actionBusy)
                        showReject.value = false
                    }
                },
            )
        }

        // Export is offered only for routes.
        if (showExport.value) {
            // The dialog closes as soon as a format is picked, before any network work starts.
            ExportDialog(
                onDismiss = { showExport.value = false },
                onPick = { format ->
                    showExport.value = false
                    scope.launch {
                        // 1) dohvati trackpoint-e s visinom
                        val geo = runCatching { ApiClient.repo.routeTrack(id) }.getOrNull()
                        // A failed fetch stops the export with the same message as a failed save.
                        if (geo == null) {
                            snackbar.showSnackbar(context.getString(R.string.routeedit_export_failed))
                            return@launch
                        }
                        // Missing distance defaults to 0.0 and missing time to 0L, so RouteExport
                        // always receives non-null values.
                        val exportPoints = geo.features.map {
                            RouteExport.Point(
                                lat = it.lat,
                                lon = it.lon,
                                alt = it.alt,
                                distM = it.distM ?: 0.0,
                                timeMs = it.timeMs ?: 0L,
                            )
                        }
                        // 2) generiraj datoteku u odabranom formatu
                        val (name, bytes) = RouteExport.export(format, exportPoints, displayTitle.value.ifEmpty { "ruta" })
                        // 3) spremi u Downloads i javi gdje
                        val res = RouteExport.saveToDownloads(context, name, bytes)
                        // A null result means the file was not saved; otherwise the value is shown
                        // to the user as the saved location.
                        if (res != null) {
                            // then offered to other apps through the share sheet
                            shareRouteAction(context, id, displayTitle.value, format, snackbar)
                            snackbar.showSnackbar("${context.getString(R.string.leader_export_saved)}: $res")
                        } else {
                            snackbar.showSnackbar(context.getString(R.string.routeedit_export_failed))
                        }
                    }
                },
            )
        }

        // Renaming is offered only when canEdit, through RenameButtonItem; the text field edits
        // renameText directly.
        if (showRename.value) {
            AlertDialog(
                onDismissRequest = { showRename.value = false },
                confirmButton = {
                    TextButton(
                        enabled = renameText.value.isNotBlank() && !actionBusy.value,
                        onClick = {
                            val newName = renameText.value.trim()
                            showRename.value = false
                            actionBusy.value = true
                            scope.launch { renameAction(kind, id, newName, snackbar, context, segName, displayTitle, actionBusy) }
                        },
                    ) { Text(stringResource(R.string.leader_rename)) }
                },
                dismissButton = {
                    TextButton(onClick = { showRename.value = false }) { Text(stringResource(R.string.leader_cancel)) }
                },
                title = { Text(stringResource(R.string.leader_rename)) },
                text = {
                    OutlinedTextField(
                        value = renameText.value,
                        onValueChange = { renameText.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                },
            )
        }
    }
}

// A single route segment row: direction icon, name, distance and elevation,
// and the personal record when there is one.
@Composable
internal fun RouteSegmentRow(segment: RouteSegment, onClick: () -> Unit) {
    // One clickable row per route segment; the caller decides what a tap does.
    val c = Theme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(c.surfaceHi)
            .clickable(onClick = onClick)
            .padding(Theme.Space.md),
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            directionIcon(segment.direction),
            null,
            Modifier.size(20.dp),
            tint = c.textSecondary,
        )
        Column(Modifier.weight(1f)) {
            Text(
                segment.name,
                color = c.textPrimary,
                style = AppType.body,
                maxLines = 1,
            )
            // Distance unit comes from Fmt for the same value, so the number and unit stay
            // consistent; elevation is always in metres.
            Text(
                "${Fmt.distance(segment.distanceM)} ${Fmt.distanceUnit(segment.distanceM)} · ${Fmt.elevation(segment.elevGainM)} m",
                color = c.textTertiary,
                style = AppType.caption,
            )
        }
        // The personal record appears only when the user has a best time on this segment.
        segment.myBestS?.let {
            Text(
                "PR ${Fmt.duration(it)}",
                color = c.accent,
                style = AppType.caption,
            )
        }
    }
}

/**
 * A stateless rendering of the route actions: every decision is made from the flags and status
 * passed in, and every action is handed back through a callback.
 */
@Composable
internal fun RouteActions(
    canEdit: Boolean,
    isModerator: Boolean,
    isSuperadmin: Boolean,
    isOwner: Boolean,
    routeStatus: String?,
    surfaceClass: String?,
    reviewNote: String?,
    actionBusy: Boolean,
    onEditRoute: () -> Unit,
    onEditSurface: () -> Unit,
    onManageMarkers: () -> Unit,
    onStartFollow: () -> Unit,
    onSubmitForReview: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onExportGpx: () -> Unit,
) {
    // Reviewers are the moderators; the owner submits, and a superadmin may approve their own.
    val canReview = isModerator
    // These locals only rename the parameters; the rules below compare raw status strings, while
    // the badges parse them into RouteStatus.
    val allowApproval = isSuperadmin
    val canSubmit = isOwner
    val statusKey = routeStatus
    val surfaceKey = surfaceClass
    val rejectionReason = reviewNote
    val isBusy = actionBusy
    val onEdit = onEditRoute
    val onMarkSurface = onEditSurface
    val onRouteMarkers = onManageMarkers
    val onFollow = onStartFollow
    val onSubmit = onSubmitForReview
    val onExport = onExportGpx
    val colors = Theme.colors
    Column(
        verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
        horizontalAlignment = Alignment.Start
    ) {
        // Status badges row
        Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
            // An unknown or null surface key yields no badge.
            SurfaceClass.from(surfaceKey)?.let { surface ->
                DetailBadge(stringResource(surface.labelRes), colors.textSecondary)
            }
            // An unknown status string gives no badge, but the string checks further down still
            // run against it.
            RouteStatus.from(statusKey)?.let { status ->
                // Editors see every state. Everyone else only sees the Approved chip on an
                // approved route.
                if (canEdit || status == RouteStatus.APPROVED) {
                    // The when has no else, so it must cover every RouteStatus entry; adding an
                    // entry requires a colour branch here.
                    val color = when (status) {
                        RouteStatus.APPROVED -> colors.accent
                        RouteStatus.PENDING -> colors.warning
                        RouteStatus.REJECTED -> colors.danger
                        RouteStatus.PRIVATE -> colors.textTertiary
                    }
                    DetailBadge(stringResource(status.labelRes), color)
                }
            }
        }

        // Rejection reason, shown to the editor only
        if (canEdit && statusKey == "rejected" && !rejectionReason.isNullOrBlank()) {
            // Shown only for a rejected route with a non-blank note, and only to users who can
            // edit.
            Text(rejectionReason, color = colors.danger, style = AppType.caption)
        }

        // Navigate — always shown.
        PrimaryButton(stringResource(R.string.leader_follow_route), icon = Icons.Filled.Navigation, onClick = onFollow)

        // Editing the geometry and marking surfaces follow canEdit, so owners and moderators both
        // get them.
        if (canEdit) {
            PrimaryButton(stringResource(R.string.leader_edit_route), icon = Icons.Filled.Edit,
                onClick = onEdit)
            PrimaryButton(stringResource(R.string.leader_mark_surface), icon = Icons.Filled.Edit,
                onClick = onMarkSurface)
        }

        // Marker management needs the moderator role; ownership alone is not enough.
        if (canReview) {
            PrimaryButton(stringResource(R.string.leader_route_markers), icon = Icons.Filled.Place,
                onClick = onRouteMarkers)
        }

        // Submit for review: show on a never-submitted (null), private, or rejected route.
        // Do not show it while pending.
        if ((canSubmit || canReview) &&
            (statusKey == "private" || statusKey == "rejected" || statusKey == null)) {
            PrimaryButton(stringResource(R.string.leader_submit_for_review), icon = Icons.Filled.Send,
                enabled = !isBusy, onClick = onSubmit)
        }

        // Review: approve or reject a pending route. Submitters see this only once they
        // are allowed to approve.
        if (canReview && statusKey == "pending" && (!canSubmit || allowApproval)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                PrimaryButton(stringResource(R.string.leader_approve), modifier = Modifier.weight(1f),
                    enabled = !isBusy, onClick = onApprove)
                PrimaryButton(stringResource(R.string.leader_reject), modifier = Modifier.weight(1f),
                    enabled = !isBusy, onClick = onReject)
            }
        }

        // Export is not gated by any flag, so every viewer can open the export dialog.
        PrimaryButton(stringResource(R.string.leader_export_gpx_fit), icon = Icons.Filled.Download, onClick = onExport)
    }
}

@Composable
private fun DetailBadge(text: String, color: Color) {
    // The background uses the text colour at low alpha, so each badge tint matches its label.
    Text(
        text,
        color = color,
        style = AppType.caption,
        modifier = Modifier
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = Theme.Space.sm, vertical = 4.dp),
    )
}

@Composable
private fun RejectDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    val colors = Theme.colors
    // Remembered inside the dialog, so the note starts empty each time the dialog enters
    // composition.
    var note by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.surface,
        title = { Text(stringResource(R.string.leader_reject_route), color = colors.textPrimary) },
        text = {
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.leader_reject_reason)) },
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(note) }) {
                Text(stringResource(R.string.leader_reject_route), color = colors.accent, style = AppType.headline)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.leader_cancel), color = colors.accent, style = AppType.headline)
            }
        },
    )
}

@Composable
private fun ExportDialog(onDismiss: () -> Unit, onPick: (RouteExport.Format) -> Unit) {
    val colors = Theme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.surface,
        title = { Text(stringResource(R.string.leader_export_route), color = colors.textPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                // One button per Format entry, so a new export format appears here with no change
                // to this dialog.
                RouteExport.Format.entries.forEach { format ->
                    PrimaryButton(title = stringResource(format.labelRes), onClick = { onPick(format) })
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.leader_cancel), color = colors.accent, style = AppType.headline)
            }
        },
    )
}

/**
 * Draws the map, the elevation profile and the stats row from data already loaded; scrubbing only
 * reports an index through onSelect and keeps no state of its own.
 */
@Composable
internal fun DetailHeader(
    points: List<LatLng>,
    elevations: List<Double>,
    distCum: List<Double>,
    distanceM: Double,
    gainM: Double,
    grade: Double?,
    selectedIndex: Int?,
    onSelect: (Int) -> Unit,
    isDark: Boolean,
) {
    val coords = points
    val ele = elevations
    val distS = distCum
    val totalDistM = distanceM
    val climbM = gainM
    val avgGradePct = grade
    // getOrNull keeps a stale or out-of-range index from crashing; the map then shows no marker.
    val selected = selectedIndex?.let { coords.getOrNull(it) }
    // The readout needs an elevation at the same index; since missing heights were stored as 0.0,
    // it then shows "0 m".
    val readout = selectedIndex?.let { ele.getOrNull(it)?.let { e -> "${Fmt.elevation(e)} m" } }
    // The profile needs at least two samples and more than 1 m between lowest and highest.
    // Example: heights 300, 300.5 and 301 m span exactly 1 m and are hidden.
    val showGraph = ele.size >= 2 && ((ele.maxOrNull() ?: 0.0) - (ele.minOrNull() ?: 0.0)) > 1.0

    Column(
        verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
        horizontalAlignment = Alignment.Start,
    ) {
        TrackMap(
            coords = coords,
            selected = selected,
            isDark = isDark,
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
                .clip(RoundedCornerShape(Theme.Radius.card)),
            readout = readout,
            onScrub = onSelect,
        )

        // The size check keeps the graph from pairing distances and heights that do not match when
        // some raw coordinates were dropped.
        if (showGraph && distS.size == ele.size) {
            AppCard {
                ActivityGraphCard(ActivityStreams(distS, ele), listOf(Metric.ELE))
            }
        }

        // Distance · climb · grade — each gets equal weight; grade shown as blank spacer when absent.
        AppCard {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                StatView(Fmt.distance(totalDistM), Fmt.distanceUnit(totalDistM),
                    stringResource(R.string.leader_stat_distance), Modifier.weight(1f))
                StatView(Fmt.elevation(climbM), "m",
                    stringResource(R.string.leader_stat_climb), Modifier.weight(1f))
                // Without a grade, the spacer takes the third equal share so distance and climb
                // keep the same width. Locale.US keeps the decimal point fixed, so 3.14 shows as
                // "3.1".
                if (avgGradePct != null)
                    StatView(String.format(java.util.Locale.US, "%.1f", avgGradePct), "%",
                        stringResource(R.string.leader_stat_grade), Modifier.weight(1f))
                else
                    Spacer(Modifier.weight(1f))
            }
        }
    }
}



/**
 * One leaderboard row: rank badge, name with optional crown, a title or detail line, then time and
 * bike type.
 */
@Composable
internal fun EffortRowItem(row: EffortRow, isKing: Boolean, isQueen: Boolean) {
    val c = Theme.colors
    val ctx = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(c.surface)
            .padding(Theme.Space.md),
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rank badge.
        val rankColor = rankColor(row.rank)
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(rankColor.copy(alpha = 0.20f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(row.rank.toString(), style = AppType.headline, color = rankColor)
        }

        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    row.displayName,
                    style = AppType.headline,
                    color = c.textPrimary,
                )
                // When a row is both king and queen, only the king crown is shown.
                when {
                    isKing -> CrownBadge(false)
                    isQueen -> CrownBadge(true)
                }
            }
            // King / queen rows show their title; every other row the detail line.
            when {
                isKing -> Text(stringResource(R.string.leader_king_of_hill), style = AppType.caption, color = Gold)
                isQueen -> Text(stringResource(R.string.leader_queen_of_hill), style = AppType.caption, color = RoseQueen)
                else -> Text(detailLine(ctx, row), style = AppType.caption, color = c.textTertiary)
            }
        }

        // Time + bike type.
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Tabular figures give every digit the same width, so times line up down the list.
            Text(Fmt.duration(row.elapsedS), style = AppType.stat.copy(fontSize = AppType.headline.fontSize, fontFeatureSettings = "tnum"), color = c.textPrimary)
            BikeTypeTag(row.bikeType)
        }
    }
}


@Composable
private fun CrownBadge(isQueenCrown: Boolean) {
    // Queen uses the rose colour and king the gold one; the content description labels the icon
    // for screen readers.
    val color = if (isQueenCrown) RoseQueen else Gold
    Icon(
        imageVector = Icons.Filled.EmojiEvents, // trophy icon used as the crown
        contentDescription = stringResource(if (isQueenCrown) R.string.leader_queen else R.string.leader_king),
        modifier = Modifier
            .size(16.dp)
            .shadow(elevation = 0.dp),
        tint = color
    )
}

/**
 * Ranks 1 to 3 get medal colours; any other value, including 0 or negative, gets the fixed
 * fallback colour.
 */
private fun rankColor(rank: Int): Color = when (rank) {
    1    -> Gold
    2    -> Silver
    3    -> Bronze
    else -> Color(0xFF9BB0A4)
}

/**
 * The date is always first; attempts are added only when above one, and heart rate only when
 * present. Example: 3 attempts and an average HR give three parts joined by " · ".
 */
private fun detailLine(context: Context, r: EffortRow): String = buildList {
    add(Fmt.date(r.startedAt))
    if (r.attempts > 1) add(context.getString(R.string.leader_attempts_count, r.attempts))
    r.avgHr?.let { add(context.getString(R.string.leader_bpm, it)) }
}.joinToString(" · ")
