/*
 * Drives the recording screen from the engine's state flows and collects every way of making an
 * activity into one state, `pendingPayload`, which opens `SaveActivitySheet` whenever it is set.
 * Four paths set it: finishing a recording, saving a recovered draft, picking a file, and choosing
 * a Health Connect session. `pendingImport`, `pendingIsWatch` and `pendingUploadId` qualify that
 * payload, and dismissing the sheet clears them together. The watch path runs in order: an
 * availability check, the permission contract, `HcImportLauncher.importSessions`, a session
 * picker, then `buildPayload`.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import android.Manifest
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Bike
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.map.TrackMap
import net.dalbetra.sandzakoutdoor.record.HealthConnectHr
import net.dalbetra.sandzakoutdoor.record.HealthConnectImport
import net.dalbetra.sandzakoutdoor.record.PendingUploadStore
import net.dalbetra.sandzakoutdoor.record.RecordingDraft
import net.dalbetra.sandzakoutdoor.record.RecordingDraftStore
import net.dalbetra.sandzakoutdoor.record.RecordingEngine
import net.dalbetra.sandzakoutdoor.record.RecordingService
import net.dalbetra.sandzakoutdoor.record.rainIcon
import net.dalbetra.sandzakoutdoor.ui.Chip
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.StatView
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import java.time.Instant

/**
 * Records an activity: sport and bike, start / pause / resume / finish of [RecordingService], the
 * live stats with the rain, the track when the map is on, the recovery of an interrupted
 * recording, the import of a GPX, FIT or TCX file and of a watch's session from Health Connect,
 * each ending in [SaveActivitySheet].
 */
@Composable
fun RecordScreen(nav: NavController) {
    val c = Theme.colors
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val settings = App.instance.settings

    // Each `collectAsState` recomposes the screen when its engine flow emits.
    val state by RecordingEngine.state.collectAsState()
    val autoPaused by RecordingEngine.autoPaused.collectAsState()
    val distance by RecordingEngine.distanceM.collectAsState()
    val elapsed by RecordingEngine.elapsedS.collectAsState()
    val speed by RecordingEngine.currentSpeedMs.collectAsState()
    val maxSpeed by RecordingEngine.maxSpeedMs.collectAsState()
    val gain by RecordingEngine.elevGainM.collectAsState()
    val rain by RecordingEngine.rain.collectAsState()
    val coordinates by RecordingEngine.coordinates.collectAsState()
    // `idle` gates sport changes, the settings switches and the start and import buttons.
    val idle = state == RecordingEngine.State.IDLE

    // This is seeded from the engine's current sport only on first composition, so a running
    // recording shows its own sport.
    val selectedSport = remember { mutableStateOf(RecordingEngine.sport.value) }
    val bikes = remember { mutableStateOf<List<Bike>>(emptyList()) }
    // Null means no bike. `finish` copies this id into the payload's `bikeId`.
    val selectedBikeId = remember { mutableStateOf<String?>(null) }
    var showBikePicker by remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Only the finish and draft-save paths set this id. File and watch imports leave it null.
    val pendingUploadId = remember { mutableStateOf<String?>(null) }
    val pendingPayload = remember { mutableStateOf<CreateActivityPayload?>(null) }
    val pendingImport = remember { mutableStateOf<PendingFileImport?>(null) }
    val pendingIsWatch = remember { mutableStateOf(false) }
    val recoverDraft = remember { mutableStateOf<RecordingDraft?>(null) }
    // The settings are read once. The switches below write to both this local state and the
    // settings.
    var showMap by remember { mutableStateOf(settings.showMap) }
    var autoPause by remember { mutableStateOf(settings.autoPause) }
    var batterySaver by remember { mutableStateOf(settings.batterySaver) }

    // A draft left by a recording that ended with the app is offered back, unless one is running.
    LaunchedEffect(Unit) {
        // A draft is offered only when the engine is idle, so a recording that is still running is
        // not treated as interrupted.
        if (RecordingEngine.state.value == RecordingEngine.State.IDLE) recoverDraft.value = RecordingDraftStore.load(ctx)
        // Retired bikes are dropped. A failed load gives an empty list, which hides the bike chip.
        bikes.value = runCatching { ApiClient.repo.listBikes() }.getOrDefault(emptyList()).filterNot { it.retired }
    }

    // Recording starts only on fine location. The result for the notification permission is
    // ignored.
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted[Manifest.permission.ACCESS_FINE_LOCATION] == true) RecordingService.start(ctx, selectedSport.value)
        else errorMessage.value = ctx.getString(R.string.record_location_disabled)
    }
    // A null uri means the user cancelled the picker, and nothing happens.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { FilePickerImport(ctx, it, errorMessage, pendingIsWatch, selectedSport, pendingImport, pendingPayload).importFile() }
    }
    // Health Connect: its permission screen, then the recent sessions in a picker
    val hcImporting = remember { mutableStateOf(false) }
    val hcSessions = remember { mutableStateOf<List<HealthConnectImport.Session>?>(null) }
    // A new launcher is built on each composition, but it writes to the same remembered states.
    val hcImport = HcImportLauncher(ctx, hcImporting, errorMessage, hcSessions)
    // The contract's result is not read here. `importSessions` checks `granted` again and reports
    // a denial itself.
    val hcPermissions = rememberLauncherForActivityResult(HealthConnectImport.requestContract()) { scope.launch { hcImport.importSessions() } }

    Box(Modifier.fillMaxSize().background(c.bg)) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Theme.Space.lg),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
        ) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                // A chip tap does nothing unless the engine is idle, so the sport cannot change
                // during a recording.
                items(Sport.entries.toList()) { s ->
                    Chip(stringResource(s.labelRes), s == selectedSport.value) { if (idle) selectedSport.value = s }
                }
            }
            // The bike chip appears only for cycling sports when at least one active bike exists.
            if (selectedSport.value.isCycling && bikes.value.isNotEmpty()) {
                // A null id, or an id missing from the list, shows the pick-a-bike prompt as an
                // unselected chip.
                val bike = bikes.value.firstOrNull { it.id == selectedBikeId.value }
                Chip(bike?.name ?: stringResource(R.string.record_pick_bike), bike != null) { showBikePicker = true }
            }
            // A track needs at least two points. The last point is passed as the current position.
            if (showMap && coordinates.size >= 2) {
                TrackMap(coordinates, coordinates.last(), c.isDark, Modifier.fillMaxWidth().height(220.dp))
            }
            // Auto-pause is checked first, so its suffix wins when both auto-pause and manual
            // pause hold.
            val suffix = when {
                autoPaused -> stringResource(R.string.record_suffix_autopause)
                state == RecordingEngine.State.PAUSED -> stringResource(R.string.record_suffix_pause)
                else -> ""
            }
            Text(
                if (idle) stringResource(R.string.record_ready_prompt) else Fmt.duration(elapsed) + suffix,
                style = AppType.display, color = c.textPrimary,
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                StatView(Fmt.distance(distance), Fmt.distanceUnit(distance), stringResource(R.string.record_stat_distance))
                StatView(Fmt.speedKmh(speed), "km/h", stringResource(R.string.record_stat_speed))
                StatView(Fmt.speedKmh(maxSpeed), "km/h", stringResource(R.string.record_stat_max))
                StatView(Fmt.elevation(gain), "m", stringResource(R.string.record_stat_ascent))
            }
            // The rain row appears only once the engine has rain data.
            rain?.let { r ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    Icon(rainIcon(r.weatherCode), contentDescription = null, tint = c.accent)
                    StatView("${r.probabilityPct}", "%", stringResource(R.string.record_stat_rain))
                }
            }
            if (idle) {
                // The local var recomposes the switch, and the settings write persists the choice.
                SettingSwitch(stringResource(R.string.record_auto_pause), autoPause) { autoPause = it; settings.autoPause = it }
                SettingSwitch(stringResource(R.string.record_battery_saver), batterySaver) { batterySaver = it; settings.batterySaver = it }
                SettingSwitch(stringResource(R.string.record_show_map), showMap) { showMap = it; settings.showMap = it }
                PrimaryButton(stringResource(R.string.record_start)) {
                    errorMessage.value = null
                    // The old error is cleared before each new start attempt.
                    permissions.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS))
                }
                // Any file type can be picked. `FilePickerImport` accepts or rejects it by
                // extension.
                PrimaryButton(stringResource(R.string.record_import_file)) { filePicker.launch(arrayOf("*/*")) }
                PrimaryButton(stringResource(R.string.record_import_watch), loading = hcImporting.value) {
                    // Availability is checked before the permission request, so a device without
                    // Health Connect gets an error instead.
                    if (HealthConnectImport.available(ctx)) hcPermissions.launch(HealthConnectImport.permissions)
                    else errorMessage.value = ctx.getString(R.string.record_import_unavailable)
                }
            } else {
                // Resume shows for a manual pause or an auto-pause, and Pause shows otherwise.
                if (state == RecordingEngine.State.PAUSED || autoPaused) {
                    PrimaryButton(stringResource(R.string.record_resume)) { RecordingService.resume(ctx) }
                } else {
                    PrimaryButton(stringResource(R.string.record_pause)) { RecordingService.pause(ctx) }
                }
                PrimaryButton(stringResource(R.string.record_finish), loading = saving.value,
                    onClick = FinishRecordingAction(scope, ctx, saving, errorMessage, selectedBikeId, pendingUploadId, pendingPayload))
            }
            // This single error line is shared by the start, import, finish and watch paths.
            errorMessage.value?.let { Text(it, color = c.danger, style = AppType.caption) }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }

    // The empty `onDismissRequest` means tapping outside does nothing, so only one of the buttons
    // closes the dialog.
    recoverDraft.value?.let { draft ->
        AlertDialog(
            onDismissRequest = {},
            title = { Text(stringResource(R.string.record_recover_title), color = c.textPrimary) },
            text = { Text(stringResource(R.string.record_recover_message), color = c.textSecondary) },
            confirmButton = { RecoverButtonContent(ctx, recoverDraft, c) },
            dismissButton = {
                Row {
                    // The draft becomes a payload, is queued, and its id goes to the sheet. The
                    // draft is cleared only after that.
                    TextButton(onClick = {
                        // the draft becomes a queued upload, saved through the sheet
                        val payload = draft.toPayload(ctx)
                        pendingUploadId.value = PendingUploadStore.enqueue(ctx, payload)
                        pendingPayload.value = payload
                        RecordingDraftStore.clear(ctx)
                        recoverDraft.value = null
                    }) { RecoverSaveLabel(c) }
                    // Discarding clears the stored draft as well as the dialog.
                    TextButton(onClick = { RecordingDraftStore.clear(ctx); recoverDraft.value = null }) { RecoverDiscardLabel(c) }
                }
            },
            containerColor = c.surface,
        )
    }

    if (showBikePicker) {
        AlertDialog(
            onDismissRequest = { showBikePicker = false },
            title = { Text(stringResource(R.string.record_pick_bike_title), color = c.textPrimary) },
            text = {
                Column {
                    // Picking a bike stores its id and closes the dialog in the same tap.
                    bikes.value.forEach { b ->
                        TextButton(onClick = { selectedBikeId.value = b.id; showBikePicker = false }) { BikeNameLabel(b, c, selectedBikeId) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showBikePicker = false }) { CloseLabel(c) } },
            containerColor = c.surface,
        )
    }

    // `takeIf` keeps the empty list, which `importSessions` stores with its error message, from
    // opening an empty picker.
    hcSessions.value?.takeIf { it.isNotEmpty() }?.let { sessions ->
        AlertDialog(
            onDismissRequest = { hcSessions.value = null },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.record_pick_activity), color = c.textPrimary, modifier = Modifier.weight(1f))
                    // Refresh runs the whole import again: the permission check, the query, and
                    // the replaced list.
                    IconButton(onClick = { scope.launch { hcImport.importSessions() } }) { SessionPickerRefreshIcon(c)() }
                }
            },
            text = {
                LazyColumn {
                    // Tapping a session closes the picker first, then builds the payload in a
                    // coroutine.
                    items(sessions) { s ->
                        TextButton(onClick = {
                            hcSessions.value = null
                            scope.launch {
                                val payload = HealthConnectImport.buildPayload(ctx, s)
                                // A null payload is reported as an error. On success the watch
                                // flag is set and any staged file is cleared, so the sheet is not
                                // handed the bytes of an earlier file.
                                if (payload == null) errorMessage.value = ctx.getString(R.string.record_import_error)
                                else { pendingIsWatch.value = true; pendingImport.value = null; pendingPayload.value = payload }
                            }
                        }) {
                            Column(Modifier.fillMaxWidth()) {
                                Text(s.title, color = c.textPrimary, style = AppType.body)
                                // `startMs` is epoch milliseconds, turned into an ISO instant
                                // string before formatting.
                                Text("${stringResource(s.sport.labelRes)} · ${Fmt.dateTime(Instant.ofEpochMilli(s.startMs).toString())}", color = c.textSecondary, style = AppType.caption)
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { hcSessions.value = null }) { with(SessionPickerCancelButton(c)) { invoke() } } },
            containerColor = c.surface,
        )
    }

    // Dismissing the sheet clears the payload, the staged file and the upload id together, so the
    // next path starts clean.
    pendingPayload.value?.let { payload ->
        SaveActivitySheet(
            payload = payload,
            pendingId = pendingUploadId.value,
            onSaved = { msg -> scope.launch { snackbar.showSnackbar(msg) } },
            onDismiss = { pendingPayload.value = null; pendingImport.value = null; pendingUploadId.value = null },
            isWatchImport = pendingIsWatch.value,
            fileImport = pendingImport.value,
        )
    }
}

/**
 * The label takes the remaining width, which pins the switch to the end of the row.
 */
@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = AppType.body, color = Theme.colors.textPrimary, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * Ends the recording: the service stops, the engine's payload (with the chosen bike and the heart
 * rate Health Connect holds for it) is queued as a pending upload and handed to the save sheet,
 * and the draft and the engine are cleared.
 */
internal fun finish(
    scope: CoroutineScope,
    context: Context,
    saving: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    selectedBikeId: MutableState<String?>,
    pendingUploadId: MutableState<String?>,
    pendingPayload: MutableState<CreateActivityPayload?>,
) {
    // `saving` is set before the coroutine starts, so the Finish button shows loading at once.
    saving.value = true
    scope.launch {
        // The service is stopped before the payload is built from the engine.
        RecordingService.stop(context)
        // A null payload from the engine skips the bike and heart-rate steps and leads to the
        // generic error.
        val payload = RecordingEngine.buildPayload(context)?.copy(bikeId = selectedBikeId.value)?.let { p ->
            // a watch's heart rate over the ride, when Health Connect holds one
            val startMs = Instant.parse(p.startedAt).toEpochMilli()
            // The heart-rate window runs from the start to the start plus the elapsed seconds in
            // milliseconds. For example, 1,000,000 ms and 3,600 s give an end of 4,600,000 ms.
            // `1000L` makes the product a Long.
            HealthConnectHr.merge(p, HealthConnectHr.read(context, startMs, startMs + p.elapsedS * 1000L))
        }
        if (payload == null) {
            errorMessage.value = context.getString(R.string.record_error_generic)
        } else {
            // The payload is queued first, and its id is handed to the sheet as `pendingId`.
            pendingUploadId.value = PendingUploadStore.enqueue(context, payload)
            pendingPayload.value = payload
            // The draft and the engine are cleared only on success. On failure both stay.
            RecordingDraftStore.clear(context)
            RecordingEngine.reset()
        }
        // This runs after either branch, so the loading state ends after both an error and a
        // success.
        saving.value = false
    }
}

/** The file's name as its provider shows it, if it tells one. */
internal fun queryDisplayName(context: Context, uri: Uri): String? = runCatching {
    // Only the display-name column is requested, so index 0 is that column. An empty cursor or any
    // thrown error gives null, and the caller then falls back to the uri.
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
    }
}.getOrNull()

/** The sheet's payload for a picked file: its name as the title; the server reads the rest from the file. */
internal fun fileImportPayload(context: Context, name: String) = CreateActivityPayload(
    title = name.substringBeforeLast('.'),
    sport = Sport.MTB.raw,
    startedAt = Instant.now().toString(),
    elapsedS = 0, movingS = 0, distanceM = 0.0, elevGainM = 0.0, elevLossM = 0.0,
    points = emptyList(),
)
