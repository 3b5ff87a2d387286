package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.EffortRow
import net.dalbetra.sandzakoutdoor.data.RouteSegment
import net.dalbetra.sandzakoutdoor.feature.routeedit.RouteExport
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import net.dalbetra.sandzakoutdoor.ui.theme.color
import org.maplibre.android.geometry.LatLng
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Rank colours for places 1 to 3, plus a highlight colour for the leading female rider.
 */
private val Gold = color(0xF2C14E)
private val Silver = color(0xC3CBD1)
private val Bronze = color(0xCD7F46)
private val RoseQueen = color(0xE879A6)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeaderboardDetailScreen(
    nav: NavController,
    kind: String,
    id: String,
    title: String,
) {
    val colors = Theme.colors
    // "" means no filter; this value is both the initial state and the key of the "all" chip.
    val gender = remember { mutableStateOf("") }
    val bikeType = remember { mutableStateOf("") }
    val rows = remember { mutableStateOf<List<EffortRow>>(emptyList()) }
    // Starts true so the spinner shows before the first leaderboard request completes.
    val loading = remember { mutableStateOf(true) }

    // Tačke geometrije za crtanje na mapi.
    val coords = remember { mutableStateOf<List<LatLng>>(emptyList()) }

    // Visina po tački (0 ako je nema) i kumulativna distanca.
    val ele = remember { mutableStateOf<List<Double>>(emptyList()) }
    val distCum = remember { mutableStateOf<List<Double>>(emptyList()) }

    // Ukupna distanca i uspon rute/segmenta.
    val distanceM = remember { mutableStateOf(0.0) }
    val gainM = remember { mutableStateOf(0.0) }

    // Prosječni nagib segmenta; za rutu null.
    val grade = remember { mutableStateOf<Double?>(null) }
    val selection = remember { mutableStateOf<Any?>(null) }

    // Vlasništvo i ovlasti za uređivanje.
    val canEdit = remember { mutableStateOf(false) }   // vlasnik ILI editor/admin/superadmin
    val isModerator = remember { mutableStateOf(false) }

    // Superadmin za odobravanje/odbijanje.
    val isSuperadmin = remember { mutableStateOf(false) }
    val isOwner = remember { mutableStateOf(false) }

    // Status rute/segmenta; null dok se ne učita detalj.
    val routeStatus = remember { mutableStateOf<String?>(null) }

    // Klasa površine rute.
    val surfaceClass = remember { mutableStateOf<String?>(null) }
    val reviewNote = remember { mutableStateOf<String?>(null) }
    // A single flag guards every server action on this screen against concurrent starts.
    val actionBusy = remember { mutableStateOf(false) }
    val showReject = remember { mutableStateOf(false) }
    val showExport = remember { mutableStateOf(false) }

    // Segmenti rute.
    val routeSegs = remember { mutableStateOf<List<RouteSegment>>(emptyList()) }
    val showRename = remember { mutableStateOf(false) }
    val renameText = remember { mutableStateOf("") }

    // Ime segmenta (kind="segment").
    val segName = remember { mutableStateOf("") }
    // Seeded from the navigation argument; only a successful rename changes it.
    val displayTitle = remember { mutableStateOf(title) }

    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current

    // The empty key is the "all" choice and must stay "" to match the initial state of gender.
    val genderOptions = listOf(
        "" to stringResource(R.string.leader_gender_all),
        "m" to stringResource(R.string.leader_gender_male),
        "f" to stringResource(R.string.leader_gender_female),
    )
    // The empty key is the "all" choice and must stay "" to match the initial state of bikeType.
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
        // Errors are swallowed, so on failure every permission flag stays false and the moderator
        // and edit controls stay hidden.
        runCatching {
            ApiClient.repo.me().role.let { r ->
                isModerator.value = r == "editor" || r == "admin" || r == "superadmin"
                isSuperadmin.value = r == "superadmin"
            }
            if (kind == "route") {
                // Route ownership is inferred from whether this id appears in the user's own
                // routes; there is no direct owner field for routes here.
                val detail = ApiClient.repo.listRoutes(mine = true).firstOrNull { it.id == id }
                isOwner.value = detail != null
                canEdit.value = isModerator.value || isOwner.value
            }
        }
    }

    // Keyed on both filters, so tapping a chip restarts this effect. Compose cancels the previous
    // request, so a slow earlier response cannot overwrite the newer one.
    LaunchedEffect(kind, id, gender.value, bikeType.value) {
        loading.value = true
        // The "" key of the "all" chips is sent as null, meaning no filter on that field.
        val g = gender.value.ifEmpty { null }
        val b = bikeType.value.ifEmpty { null }
        // Any failure, including cancellation by a newer filter, ends as an empty list. An error
        // and an empty leaderboard therefore look the same.
        rows.value = runCatching {
            if (kind == "segment") {
                ApiClient.repo.segmentLeaderboard(id, g, b)
            } else {
                ApiClient.repo.routeLeaderboard(id, g, b)
            }
        }.getOrDefault(emptyList())
        loading.value = false
    }

    // Keyed only on kind and id, so changing a filter does not refetch the geometry or the detail.
    LaunchedEffect(kind, id) {
        runCatching {
            // Each branch fills the stats and status and returns the geometry used for the map and
            // profile.
            val geom = if (kind == "segment") {
                val s = ApiClient.repo.getSegment(id)
                distanceM.value = s.distanceM
                gainM.value = s.elevGainM
                grade.value = s.avgGrade
                routeStatus.value = s.status
                segName.value = s.name
                // isMine only ever raises isOwner and canEdit to true; this effect never lowers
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
            // LatLng takes latitude first, so c[1] and c[0] are swapped relative to the stored
            // order. Entries with fewer than two numbers are dropped rather than failing the whole
            // load.
            val points = coordinates.mapNotNull { c ->
                if (c.size >= 2) LatLng(c[1], c[0]) else null
            }
            // A missing third value becomes 0.0, so a track without altitude still yields one
            // entry per coordinate.
            val elevation = coordinates.map { c -> c.getOrNull(2) ?: 0.0 }
            var acc = 0.0
            // Running total along the track: the first entry is always 0, and each later one adds
            // the great-circle step from the previous point. For three points 100 m apart this
            // gives [0, 100, 200].
            val cumulative = points.mapIndexed { i, p ->
                if (i > 0) acc += haversineM(points[i - 1], p)
                acc
            }
            // All three lists are published together after being computed, so the profile never
            // sees a partial update.
            coords.value = points
            ele.value = elevation
            distCum.value = cumulative
        }
    }

    // Segmenti rute (samo za kind="route").
    LaunchedEffect(kind, id) {
        // Segment screens skip this request entirely, and routeSegs stays empty for them.
        if (kind != "route") return@LaunchedEffect
        routeSegs.value = runCatching { ApiClient.repo.routeSegments(id) }.getOrDefault(emptyList())
    }

    // The leading rider of each gender is the first matching row in list order, taken from the
    // currently filtered rows.
    val topMale = rows.value.firstOrNull { it.gender == "m" }?.username
    val topFemale = rows.value.firstOrNull { it.gender == "f" }?.username

    Box(Modifier.fillMaxSize().background(colors.bg)) {
        Column(Modifier.fillMaxSize()) {
            TopAppBar(
                title = { Text(displayTitle.value, color = colors.fg) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = colors.fg)
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                contentPadding = PaddingValues(horizontal = Theme.Space.lg, vertical = Theme.Space.sm),
            ) {
                item {
                    // displayTitle starts as the navigation title and changes only after a
                    // successful rename. This header therefore appears only once a non-blank new
                    // name differs from the original.
                    if (displayTitle.value != title && displayTitle.value.isNotBlank()) {
                        Text(
                            stringResource(R.string.recorder_title),
                            color = colors.fg,
                            fontWeight = FontWeight.Bold,
                            fontSize = 18.sp,
                        )
                    }
                }
                // The note card appears only when the route detail carries a review note. Segments
                // never set it.
                reviewNote.value?.let { note ->
                    item {
                        Card(
                            shape = RoundedCornerShape(Theme.Radius.md),
                            colors = CardDefaults.cardColors(
                                containerColor = colors.accent.copy(alpha = 0.10f),
                            ),
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(
                                "${stringResource(R.string.route_review_note)}: $note",
                                color = colors.accent,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(Theme.Space.sm),
                            )
                        }
                    }
                }
                // Stats appear only once the detail has loaded a positive distance. For example,
                // 12345 m with 310.7 m gain shows "12.3 km · … 310 m", because the gain is
                // truncated by toInt. Grade is appended only when it is non-null, which is only
                // for segments.
                if (distanceM.value > 0) {
                    item {
                        Text(
                            "${"%.1f".format(distanceM.value / 1000.0)} km · ${stringResource(R.string.elev_gain_label)} ${gainM.value.toInt()} m" +
                                (grade.value?.let { " · ${"%.1f".format(it)} %" } ?: ""),
                            color = colors.muted,
                            fontSize = 13.sp,
                        )
                    }
                }

                if (kind == "route") {
                    item {
                        SurfaceQualityStrip(surfaceStats = emptySet(), surfaceClass = surfaceClass.value)
                    }
                }

                // Visinski profil.
                if (kind == "route") {
                    item {
                        ElevationProfile(elevation = ele.value, cumDist = distCum.value, modifier = Modifier.fillMaxWidth().height(140.dp))
                    }
                }

                // Gumb Export — samo za rutu, i samo vlasnik ili moderator
                if (kind == "route" && canEdit.value) {
                    item {
                        OutlinedButton(
                            onClick = { showExport.value = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(R.string.exp_btn)) }
                    }
                }

                // Filteri po spolu i tipu bicikla.
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                        genderOptions.forEach { (key, label) ->
                            FilterChip(
                                selected = gender.value == key,
                                onClick = { gender.value = key },
                                label = { Text(label) },
                            )
                        }
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                        bikeOptions.forEach { (key, label) ->
                            FilterChip(
                                selected = bikeType.value == key,
                                onClick = { bikeType.value = key },
                                label = { Text(label) },
                            )
                        }
                    }
                }

                if (loading.value) {
                    item { CircularProgressIndicator(color = colors.accent) }
                } else {
                    itemsIndexed(rows.value) { index, row ->
                        val medal = when (index) {
                            0 -> Gold
                            1 -> Silver
                            2 -> Bronze
                            else -> colors.fg
                        }
                        // Crowning compares usernames, so every row with the same username as a
                        // leader is also shown bold.
                        val crowned = row.username == topMale || row.username == topFemale
                        Row(
                            Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "${index + 1}.",
                                color = medal,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.width(32.dp),
                            )
                            // The leading female rider's name gets RoseQueen. The leading male
                            // only gets bold text, with no separate colour.
                            Text(
                                row.username.orEmpty(),
                                color = if (row.username == topFemale) RoseQueen else colors.fg,
                                fontWeight = if (crowned) FontWeight.Bold else FontWeight.Normal,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }

                // --- Akcije moderatora: odobri/odbij. Samo nad statusom 'pending'. ---
                if (isModerator.value && routeStatus.value == "pending") {
                    item {
                        Card(
                            shape = RoundedCornerShape(Theme.Radius.md),
                            colors = CardDefaults.cardColors(
                                containerColor = colors.accent.copy(alpha = 0.12f),
                            ),
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Row(
                                Modifier.padding(Theme.Space.md),
                                horizontalArrangement = Arrangement.SpaceEvenly,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The card is visible to editor, admin and superadmin, but both
                                // buttons are enabled only for superadmin and while no other
                                // action is running.
                                TextButton(
                                    enabled = !actionBusy.value && isSuperadmin.value,
                                    onClick = { showReject.value = true },
                                ) { Text(stringResource(R.string.mod_reject), color = colors.err) }
                                TextButton(
                                    enabled = !actionBusy.value && isSuperadmin.value,
                                    onClick = {
                                        scope.launch {
                                            // actionBusy is shared by every action on the screen.
                                            // While one request runs, approve, reject and rename
                                            // cannot be started.
                                            actionBusy.value = true
                                            runCatching {
                                                if (kind == "route") {
                                                    ApiClient.repo.approveRoute(id)
                                                } else {
                                                    ApiClient.repo.approveSegment(id)
                                                }
                                            }.onSuccess {
                                                // Updating the status locally hides the pending-only
                                                // moderator card without refetching, and reveals the
                                                // revert button for editors.
                                                routeStatus.value = "approved"
                                                snackbar.showSnackbar(context.getString(R.string.mod_done))
                                            }.onFailure {
                                                snackbar.showSnackbar(context.getString(R.string.mod_error))
                                            }
                                            actionBusy.value = false
                                        }
                                    },
                                ) { Text(stringResource(R.string.mod_approve), color = colors.ok) }
                            }
                            // Non-superadmin moderators see the buttons disabled, and this text
                            // tells them why.
                            if (!isSuperadmin.value) {
                                Text(
                                    stringResource(R.string.mod_super_only),
                                    color = colors.muted,
                                    fontSize = 11.sp,
                                    modifier = Modifier.padding(start = Theme.Space.md, end = Theme.Space.md, bottom = Theme.Space.sm),
                                )
                            }
                        }
                    }
                }

                // --- Akcije vlasnika/moderatora: preimenuj, sakrij, izbriši, vrati u nacrt ---
                if (canEdit.value) {
                    item {
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            OutlinedButton(
                                modifier = Modifier.weight(1f),
                                onClick = {
                                    renameText.value = displayTitle.value
                                    showRename.value = true
                                },
                            ) { Text(stringResource(R.string.mod_rename)) }
                            OutlinedButton(
                                modifier = Modifier.weight(1f),
                                onClick = {
                                    scope.launch {
                                        actionBusy.value = true
                                        runCatching {
                                            if (kind == "route") {
                                                ApiClient.repo.hideRoute(id)
                                            } else {
                                                ApiClient.repo.hideSegment(id)
                                            }
                                        }.onSuccess {
                                            snackbar.showSnackbar(context.getString(R.string.mod_done))
                                            // showSnackbar suspends until the snackbar is
                                            // dismissed or times out, so the screen is popped only
                                            // after the message has been shown.
                                            nav.popBackStack()
                                        }.onFailure {
                                            snackbar.showSnackbar(context.getString(R.string.mod_error))
                                        }
                                        actionBusy.value = false
                                    }
                                },
                            ) { Text(stringResource(R.string.mod_hide)) }
                        }
                    }
                    // Revert is offered only while the status is "approved". On success the status
                    // becomes "pending", which brings back the approve/reject card for moderators.
                    if (routeStatus.value == "approved") {
                        item {
                            OutlinedButton(
                                modifier = Modifier.fillMaxWidth(),
                                onClick = {
                                    scope.launch {
                                        actionBusy.value = true
                                        runCatching { ApiClient.repo.revertRoute(id) }
                                            .onSuccess {
                                                routeStatus.value = "pending"
                                                snackbar.showSnackbar(context.getString(R.string.mod_done))
                                            }
                                            .onFailure { snackbar.showSnackbar(context.getString(R.string.mod_error)) }
                                        actionBusy.value = false
                                    }
                                },
                            ) { Text(stringResource(R.string.mod_revert)) }
                        }
                    }
                    item {
                        OutlinedButton(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                scope.launch {
                                    actionBusy.value = true
                                    runCatching {
                                        if (kind == "route") {
                                            ApiClient.repo.deleteRoute(id)
                                        } else {
                                            ApiClient.repo.deleteSegment(id)
                                        }
                                    }.onSuccess {
                                        snackbar.showSnackbar(context.getString(R.string.mod_done))
                                        // Same order as hide: the confirmation is shown first,
                                        // then the screen is left, because the item no longer
                                        // exists.
                                        nav.popBackStack()
                                    }.onFailure {
                                        snackbar.showSnackbar(context.getString(R.string.mod_error))
                                    }
                                    actionBusy.value = false
                                }
                            },
                        ) { Text(stringResource(R.string.mod_delete), color = colors.err) }
                    }
                }

            }
        }

        // Placed after the Column inside the Box, so snackbars draw on top of the list at the
        // bottom edge.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))

        if (showReject.value) {
            RejectDialog(
                onDismiss = { showReject.value = false },
                onReject = { note ->
                    scope.launch {
                        actionBusy.value = true
                        runCatching {
                            if (kind == "route") {
                                ApiClient.repo.rejectRoute(id, note)
                            } else {
                                ApiClient.repo.rejectSegment(id, note)
                            }
                        }.onSuccess {
                            routeStatus.value = "pending"
                            snackbar.showSnackbar(context.getString(R.string.mod_done))
                        }.onFailure {
                            snackbar.showSnackbar(context.getString(R.string.mod_error))
                        }
                        actionBusy.value = false
                        // The dialog stays open until the request has finished, whether it
                        // succeeded or failed.
                        showReject.value = false
                    }
                },
            )
        }

        // Export is offered only for routes and only when canEdit is true.
        if (showExport.value) {
            ExportDialog(
                onDismiss = { showExport.value = false },
                onExport = { format ->
                    showExport.value = false
                    scope.launch {
                        // 1) dohvati trackpoint-e s visinom
                        val geo = runCatching { ApiClient.repo.routeTrack(id) }.getOrNull()
                        // routeTrack failing in any way ends here with an error message, and no
                        // file is written.
                        if (geo == null) {
                            snackbar.showSnackbar(context.getString(R.string.exp_error))
                            return@launch
                        }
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
                        val (name, bytes) = RouteExport.export(format, exportPoints, title.ifEmpty { "ruta" })
                        // 3) spremi u Downloads i javi gdje
                        val res = RouteExport.saveToDownloads(context, name, bytes)
                        // A null result from saveToDownloads means the save failed. Otherwise the
                        // returned location is shown to the user.
                        if (res != null) {
                            snackbar.showSnackbar("${context.getString(R.string.exp_saved)}: $res")
                        } else {
                            snackbar.showSnackbar(context.getString(R.string.exp_error))
                        }
                    }
                },
            )
        }

        // Confirming closes the dialog immediately; the result is reported by snackbar afterwards.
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
                            scope.launch {
                                runCatching {
                                    if (kind == "route") {
                                        ApiClient.repo.renameRoute(id, newName)
                                    } else {
                                        ApiClient.repo.renameSegment(id, newName)
                                    }
                                }.onSuccess {
                                    // Both names are updated locally after success, with no reload
                                    // from the server.
                                    segName.value = newName
                                    displayTitle.value = newName
                                    snackbar.showSnackbar(context.getString(R.string.mod_done))
                                }.onFailure {
                                    snackbar.showSnackbar(context.getString(R.string.mod_error))
                                }
                                actionBusy.value = false
                            }
                        },
                    ) { Text(stringResource(R.string.mod_rename)) }
                },
                dismissButton = {
                    TextButton(onClick = { showRename.value = false }) { Text(stringResource(R.string.btn_dismiss)) }
                },
                title = { Text(stringResource(R.string.mod_rename)) },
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

@Composable
private fun ExportDialog(onDismiss: () -> Unit, onExport: (RouteExport.Format) -> Unit) {
    val colors = Theme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.bgElev,
        title = { Text(stringResource(R.string.exp_btn), color = colors.fg, fontWeight = FontWeight.SemiBold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                // One button per Format value, so adding an enum value adds an export choice here
                // with no other change.
                RouteExport.Format.values().forEach { fmt ->
                    OutlinedButton(
                        onClick = { onExport(fmt) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(fmt.label, color = colors.fg) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.btn_dismiss)) } },
    )
}

@Composable
private fun RejectDialog(onDismiss: () -> Unit, onReject: (String) -> Unit) {
    // The note lives only while the dialog is shown, so reopening the dialog starts empty.
    // Confirming with no text sends an empty string.
    val note = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.mod_reject)) },
        text = {
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            TextButton(onClick = { onReject(note.value.trim()) }) { Text(stringResource(R.string.mod_reject)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.btn_dismiss)) } },
    )
}

// Haversine udaljenost u metrima.
fun haversineM(a: LatLng, b: LatLng): Double {
    // Mean Earth radius in metres. A 0.001° step in latitude gives about 111.2 m.
    val earthRadiusM = 6371000.0
    val dLat = Math.toRadians(b.latitude - a.latitude)
    val dLon = Math.toRadians(b.longitude - a.longitude)
    // h is the haversine term, sin²(Δφ/2) + cos φ1 · cos φ2 · sin²(Δλ/2). The result is
    // 2R·asin(√h).
    val h = sin(dLat / 2).pow(2) +
        cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(dLon / 2).pow(2)
    return 2 * earthRadiusM * asin(sqrt(h))
}
