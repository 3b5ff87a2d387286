/*
 * Collects the final details of a recorded or imported activity in a full-screen dialog and sends
 * them to the server. SaveActivitySheet keeps every editable value in a MutableState. It hands the
 * same holders both to the sheet content and to SaveActivitySheetSave, so the save step reads
 * whatever the user last edited. SaveActivitySheetSave picks one of three server calls (raw file
 * import, watch import or plain create), then attaches photos and friend tags and closes the
 * sheet. When the server flags an import as a duplicate, the save stops and a dialog opens whose
 * buttons call the save step again with mode "merge" and the candidate id, or with mode "new". A
 * failed save either keeps a pending upload for retry or shows the error.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.ImportCandidate
import net.dalbetra.sandzakoutdoor.data.ImportOutcome
import net.dalbetra.sandzakoutdoor.data.Place
import net.dalbetra.sandzakoutdoor.data.Settings
import net.dalbetra.sandzakoutdoor.data.UserSearchResult
import net.dalbetra.sandzakoutdoor.data.Visibility
import net.dalbetra.sandzakoutdoor.record.PendingUploadStore
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import org.maplibre.android.geometry.LatLng

/**
 * Hosts the save dialog and its three pop-ups (friend picker, swim-place picker, duplicate
 * choice), each shown only while its own flag or candidate is set. pendingId names an entry in
 * PendingUploadStore. fileImport selects the raw-file import path ahead of isWatchImport, and when
 * neither is set a plain create is used.
 */
@Composable
fun SaveActivitySheet(
    payload: CreateActivityPayload,
    pendingId: String? = null,
    onSaved: (message: String) -> Unit,
    onDismiss: () -> Unit,
    isWatchImport: Boolean = false,
    fileImport: PendingFileImport? = null,
    onCreatedId: ((String) -> Unit)? = null,
) {
    val c = Theme.colors
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    val app = App.instance
    val settings = app.settings

    // The fields live in state holders that the sheet's content and save step share.
    val titleState = remember { mutableStateOf(payload.title) }
    // The remembered visibility is used when Visibility.from accepts it, and an unrecognised or
    // missing value falls back to FOLLOWERS. The save step writes the chosen value back, so the
    // next sheet opens with it.
    val visibilityState = remember {
        mutableStateOf(Visibility.from(settings.defaultVisibility) ?: Visibility.FOLLOWERS)
    }
    val photoUrisState = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val friendsState = remember { mutableStateOf<List<UserSearchResult>>(emptyList()) }
    val showFriendPickerState = remember { mutableStateOf(false) }
    // Set to true at the start of each save and back to false when it ends, including when the
    // save stops on a duplicate.
    val savingState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val title by titleState
    val visibility by visibilityState
    var photoUris by photoUrisState
    var friends by friendsState
    var showFriendPicker by showFriendPickerState
    var saving by savingState
    var error by errorState

    val selectedPlaceState = remember { mutableStateOf<Place?>(null) }
    var selectedPlace by selectedPlaceState
    var swimPlaces by remember { mutableStateOf<List<Place>>(emptyList()) }
    val showPlacePickerState = remember { mutableStateOf(false) }
    var showPlacePicker by showPlacePickerState

    // Za plivanje učitaj kupališta da se sesija može povezati sa mestom.
    LaunchedEffect(payload.sport) {
        // Runs again only when the sport changes, and the isEmpty check stops a second load when
        // places are already present. Up to 500 places are requested with no filters, a failed
        // request yields an empty list, and only the three bathing categories are kept.
        if (payload.sport == "swim" && swimPlaces.isEmpty()) {
            swimPlaces = runCatching { ApiClient.repo.listPlaces(null, null, 500) }
                .getOrDefault(emptyList())
                .filter { it.category == "kupanje" || it.category == "swim_lake" || it.category == "swim_river" }
        }
    }

    // Kandidat-duplikat koji je server prijavio pri uvozu.
    val importDuplicateState = remember { mutableStateOf<ImportCandidate?>(null) }
    var importDuplicate by importDuplicateState

    // Tačke rute za prikaz na mapi.
    val routePoints = remember(payload) {
        // Recomputed only when a different payload arrives, not on every recomposition.
        payload.points.map { LatLng(it.lat, it.lng) }
    }

    // Foto picker — Android Photo Picker bez permisije.
    val photoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(6)
    ) { uris -> photoUris = uris }

    // `mode`/`targetId` se šalju serveru pri uvozu (odluka o duplikatu).
    fun save(mode: String = "", targetId: String? = null) = SaveActivitySheetSave(
        scope, payload, fileImport, isWatchImport, pendingId, settings, onSaved, ctx, onDismiss, savingState, errorState,
        titleState, visibilityState, selectedPlaceState, onCreatedId, photoUrisState, friendsState, importDuplicateState, mode, targetId,
    )

    Dialog(
        // A back press or a tap outside keeps the pending upload; only the close button discards it.
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The content receives the same state holders the save step reads, so edits made there
        // reach the server without being passed back. The lambda wraps the nullable onCreatedId so
        // the content can call it unconditionally.
        SaveActivitySheetContent(
            c, pendingId, ctx, onDismiss, routePoints, fileImport, payload, photoLauncher, scope, isWatchImport, settings,
            { onCreatedId?.invoke(it) }, onSaved, titleState, visibilityState, showPlacePickerState, selectedPlaceState,
            photoUrisState, friendsState, showFriendPickerState, errorState, savingState, importDuplicateState,
        )
    }

    // Toggling compares by username rather than by object equality, so a user found through search
    // and the same user from the following list count as one selection.
    if (showFriendPicker) {
        FriendPickerDialog(
            selected = friends,
            onToggle = { u ->
                friends = if (friends.any { it.username == u.username })
                    friends.filterNot { it.username == u.username }
                else friends + u
            },
            onDismiss = { showFriendPicker = false },
        )
    }

    // Picking a place both stores it and closes the picker, while the close button only closes it
    // and leaves the earlier choice in place.
    if (showPlacePicker) {
        AlertDialog(
            onDismissRequest = { showPlacePicker = false },
            confirmButton = { TextButton(onClick = { showPlacePicker = false }) { Text(stringResource(R.string.common_close)) } },
            title = { Text(stringResource(R.string.record_place_pick), style = AppType.headline.copy(color = Theme.colors.textPrimary)) },
            text = {
                SaveActivitySheetPlaces(
                    c = c,
                    selectedPlace = selectedPlace,
                    showPlacePicker = showPlacePicker,
                    swimPlaces = swimPlaces,
                    onPlaceSelected = { selectedPlace = it; showPlacePicker = false },
                )
            },
            containerColor = c.surface,
        )
    }

    // Dijalog kada server prijavi duplikat pri uvozu.
    importDuplicate?.let { cand ->
        AlertDialog(
            onDismissRequest = { importDuplicate = null },
            confirmButton = {
                SaveActivitySheetDuplicateConfirm(
                    scope = scope,
                    payload = payload,
                    fileImport = fileImport,
                    isWatchImport = isWatchImport,
                    ctx = ctx,
                    settings = settings,
                    onCreatedId = onCreatedId,
                    onSaved = onSaved,
                    onDismiss = onDismiss,
                    pendingId = pendingId,
                    cand = cand,
                    importDuplicate = importDuplicate,
                    onImportDuplicateChange = { importDuplicate = it },
                    saving = saving,
                    onSavingChange = { saving = it },
                    error = error,
                    onErrorChange = { error = it },
                    title = title,
                    visibility = visibility,
                    selectedPlace = selectedPlace,
                    photoUris = photoUris,
                    friends = friends,
                    onSave = { mode, targetId -> save(mode, targetId) },
                )
            },
            dismissButton = {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // NOVO — sačuvaj kao novu aktivnost.
                    TextButton(onClick = {
                        importDuplicate = null
                        save("new")
                    }) { Text(stringResource(R.string.import_duplicate_new)) }
                    // OTKAŽI — zatvori dijalog bez čuvanja.
                    TextButton(onClick = { importDuplicate = null }) { Text(stringResource(R.string.import_duplicate_cancel)) }
                }
            },
            title = { Text(stringResource(R.string.import_duplicate_title), style = AppType.headline.copy(color = Theme.colors.textPrimary)) },
            text = { Text(stringResource(R.string.import_duplicate_message, cand.title)) },
        )
    }
}

/** Odbaci sačuvani pending upload (ako postoji) i zatvori dijalog. */
internal fun discardAndClose(pendingId: String?, onDismiss: () -> Unit, ctx: Context) {
    // With a null pendingId this only dismisses. Unlike a plain onDismiss, it deletes the stored
    // recording, so nothing is left for a later retry.
    pendingId?.let { PendingUploadStore.remove(ctx, it) }
    onDismiss()
}

/**
 * The sheet's save step over the state holders its content shares. `mode`/`targetId` se šalju
 * serveru pri uvozu (odluka o duplikatu).
 */
internal fun SaveActivitySheetSave(
    scope: CoroutineScope,
    payload: CreateActivityPayload,
    fileImport: PendingFileImport?,
    isWatchImport: Boolean,
    pendingId: String?,
    settings: Settings,
    onSaved: (message: String) -> Unit,
    context: Context,
    onDismiss: () -> Unit,
    savingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    titleState: MutableState<String>,
    visibilityState: MutableState<Visibility>,
    selectedPlaceState: MutableState<Place?>,
    onCreatedId: ((String) -> Unit)?,
    photoUrisState: MutableState<List<Uri>>,
    friendsState: MutableState<List<UserSearchResult>>,
    importDuplicateState: MutableState<ImportCandidate?>,
    mode: String = "",
    targetId: String? = null,
) {
    // These are delegated properties over the shared holders, so each read inside the coroutine
    // sees the value current when that line runs. Writes to saving, error and importDuplicate
    // update the visible sheet.
    val ctx = context
    var saving by savingState
    var error by errorState
    val title by titleState
    val visibility by visibilityState
    val selectedPlace by selectedPlaceState
    val photoUris by photoUrisState
    val friends by friendsState
    var importDuplicate by importDuplicateState

    // Finishes both import paths: photos and tags go to the returned id, which after a merge is an
    // existing activity, then the id is reported and the sheet closes. It does not touch
    // PendingUploadStore.
    suspend fun finishImport(activityId: String) {
        // A URI whose stream cannot be opened is skipped. Any exception while reading, uploading
        // or attaching is swallowed per photo, so one bad photo neither stops the rest nor fails
        // the save.
        photoUris.forEach { uri ->
            runCatching {
                val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: return@runCatching
                val photoUrl = ApiClient.repo.uploadPhoto(bytes, "ride.jpg", "image/jpeg")
                ApiClient.repo.addActivityPhoto(activityId, photoUrl)
            }
        }
        // Označi svakog izabranog prijatelja na aktivnosti.
        friends.forEach { f -> runCatching { ApiClient.repo.addTag(activityId, f.username) } }
        // Remembered here after a successful import, and again in the error path.
        settings.defaultVisibility = visibility.raw
        // Javi ID kreirane/spojene aktivnosti pre zatvaranja.
        onCreatedId?.invoke(activityId)
        // Fmt.distance gives the number and Fmt.distanceUnit the unit for the same metre value
        // from the payload, and the two are joined with a space.
        val distStr = Fmt.distance(payload.distanceM) + " " + Fmt.distanceUnit(payload.distanceM)
        onSaved(ctx.getString(R.string.record_saved_message, distStr))
        onDismiss()
    }

    scope.launch {
        // Clearing error hides the message from an earlier failed attempt while the new one runs.
        saving = true; error = null
        // Starts as the incoming payload, so the catch block has something to store even if the
        // edited copy is never built.
        var failedPayload = payload
        try {
            // A blank or whitespace-only title falls back to the payload's title: for example "  "
            // becomes payload.title, while " Hike " is sent as "Hike".
            val finalTitle = title.trim().ifEmpty { payload.title }
            val finalVisibility = visibility.raw
            // The watch import and the plain create send this edited copy, and a failure writes it
            // back to the pending upload.
            failedPayload = payload.copy(title = finalTitle, visibility = finalVisibility, placeId = selectedPlace?.id)

            // Branch order matters: a file import wins even when isWatchImport is also true. Both
            // import branches leave through return@launch, so only the plain create reaches the
            // code after this when.
            val activityId: String = when {
                // Uvezeni fajl — pošalji originalni fajl da ga server parsira.
                fileImport != null -> {
                    // The server parses the raw file; the edited title, the chosen sport and the
                    // visibility are sent with it.
                    when (val o = ApiClient.repo.importActivity(
                        fileImport.bytes, fileImport.filename, fileImport.mime,
                        mode, targetId, finalTitle, fileImport.sport, visibility.raw, null,
                    )) {
                        is ImportOutcome.Created -> {
                            // return@launch inside try still runs the finally block, so saving
                            // drops back to false.
                            finishImport(o.id)
                            return@launch
                        }
                        is ImportOutcome.Merged -> {
                            finishImport(o.id)
                            return@launch
                        }
                        is ImportOutcome.Duplicate -> {
                            // Server pronašao duplikat — ne čuvaj još; prikaži dijalog.
                            importDuplicate = o.candidate
                            saving = false
                            return@launch
                        }
                    }
                }
                // Watch import.
                isWatchImport -> {
                    // Unlike the file path, this sends the edited payload itself, and the same
                    // mode and targetId carry the duplicate decision.
                    when (val o = ApiClient.repo.createActivityImport(failedPayload, mode, targetId)) {
                        is ImportOutcome.Created -> {
                            finishImport(o.id)
                            return@launch
                        }
                        is ImportOutcome.Merged -> {
                            finishImport(o.id)
                            return@launch
                        }
                        is ImportOutcome.Duplicate -> {
                            // Server pronašao duplikat — ne čuvaj još; prikaži dijalog.
                            importDuplicate = o.candidate
                            saving = false
                            return@launch
                        }
                    }
                }
                else -> ApiClient.repo.createActivity(failedPayload)
            }

            // The pending entry is removed as soon as the create call returns an id, before any
            // photos or tags are attached.
            pendingId?.let { PendingUploadStore.remove(ctx, it) }
            photoUris.forEach { uri ->
                runCatching {
                    val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                        ?: return@runCatching
                    val photoUrl = ApiClient.repo.uploadPhoto(bytes, "ride.jpg", "image/jpeg")
                    ApiClient.repo.addActivityPhoto(activityId, photoUrl)
                }
            }
            // Tag failures are ignored one friend at a time.
            friends.forEach { f -> runCatching { ApiClient.repo.addTag(activityId, f.username) } }

            settings.defaultVisibility = visibility.raw
            val distStr = Fmt.distance(payload.distanceM) + " " + Fmt.distanceUnit(payload.distanceM)
            onSaved(ctx.getString(R.string.record_saved_message, distStr))
            onDismiss()
        } catch (e: Exception) {
            // Na grešku zapamti izabranu vidljivost; postojeći pending upload
            // ažuriraj za ponovni pokušaj, inače prikaži grešku.
            settings.defaultVisibility = visibility.raw
            // With a pending entry, the store records the edited payload and the error text, and
            // the sheet closes with a kept hint. Without one, the sheet stays open and shows the
            // exception's message, or a generic string when the exception has none.
            if (pendingId != null) {
                PendingUploadStore.update(ctx, pendingId, failedPayload, e.message)
                onSaved(ctx.getString(R.string.record_save_kept_hint))
                onDismiss()
            } else {
                error = e.message ?: ctx.getString(R.string.record_save_error)
            }
        } finally { saving = false }
    }
}

/** The swimming places to link the session to; a tap picks one. */
@Composable
private fun SaveActivitySheetPlaces(
    c: AppColors,
    selectedPlace: Place?,
    showPlacePicker: Boolean,
    swimPlaces: List<Place>,
    onPlaceSelected: (Place) -> Unit,
) {
    // Items are keyed by place id, and the selected place is drawn in the accent colour, matched
    // by id rather than by object.
    LazyColumn(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
        items(swimPlaces, key = { it.id }) { p ->
            Text(
                p.name,
                style = AppType.body,
                color = if (p.id == selectedPlace?.id) c.accent else c.textPrimary,
                modifier = Modifier.fillMaxWidth().clickable { onPlaceSelected(p) }.padding(vertical = Theme.Space.sm),
            )
        }
    }
}

/** "Merge": the import is merged into the candidate the server found. */
@Composable
private fun SaveActivitySheetDuplicateConfirm(
    scope: CoroutineScope,
    payload: CreateActivityPayload,
    fileImport: PendingFileImport?,
    isWatchImport: Boolean,
    ctx: Context,
    settings: Settings,
    onCreatedId: ((String) -> Unit)?,
    onSaved: (String) -> Unit,
    onDismiss: () -> Unit,
    pendingId: String?,
    cand: ImportCandidate,
    importDuplicate: ImportCandidate?,
    onImportDuplicateChange: (ImportCandidate?) -> Unit,
    saving: Boolean,
    onSavingChange: (Boolean) -> Unit,
    error: String?,
    onErrorChange: (String?) -> Unit,
    title: String,
    visibility: Visibility,
    selectedPlace: Place?,
    photoUris: List<Uri>,
    friends: List<UserSearchResult>,
    onSave: (mode: String, targetId: String?) -> Unit,
) {
    // The dialog is cleared before the merge save starts, so it does not stay open during the
    // request, and the merge target is the candidate's id.
    TextButton(onClick = {
        onImportDuplicateChange(null)
        onSave("merge", cand.id)
    }) { Text(stringResource(R.string.import_duplicate_merge)) }
}

/**
 * Full-screen picker for the friends to tag. With fewer than two characters typed it lists the
 * users the signed-in user follows, and from two characters on it lists search results. The
 * selection lives in the caller and comes in as selected, and each tap goes out through onToggle.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FriendPickerDialog(
    selected: List<UserSearchResult>,
    onToggle: (UserSearchResult) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = Theme.colors
    val scope = rememberCoroutineScope()

    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<UserSearchResult>>(emptyList()) }
    var following by remember { mutableStateOf<List<UserSearchResult>>(emptyList()) }

    // Bez upita prikazuju se korisnici koje prijavljeni korisnik prati.
    LaunchedEffect(Unit) {
        // Loaded once per opening of the dialog, and if the current user cannot be fetched the
        // following list stays empty. Entries are mapped to UserSearchResult so both lists share
        // one row type.
        val me = runCatching { ApiClient.repo.me() }.getOrNull() ?: return@LaunchedEffect
        following = runCatching { ApiClient.repo.following(me.username) }
            .getOrDefault(emptyList())
            .map { UserSearchResult(it.username, it.displayName, it.avatarUrl) }
    }

    // The effect restarts on each query change and cancels a previous run still in its delay, so a
    // search runs only after 300 ms without typing. Example: typing "an" then "ann" within 300 ms
    // issues one search, for "ann".
    LaunchedEffect(query) {
        // Below two characters the old results are dropped at once with no delay, and a failed
        // search also shows an empty list.
        if (query.length < 2) {
            results = emptyList()
            return@LaunchedEffect
        }
        // Kratak debounce pre pretrage.
        delay(300)
        results = runCatching { ApiClient.repo.searchUsers(query) }.getOrDefault(emptyList())
    }

    val displayed = if (query.length >= 2) results else following

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(Modifier.fillMaxSize().background(c.bg)) {
            TopAppBar(
                title = { Text(stringResource(R.string.record_tag_friends), style = AppType.body.copy(color = c.textPrimary)) },
                navigationIcon = {
                    TextButton(onClick = onDismiss) {
                        Text(stringResource(R.string.common_close), style = AppType.body.copy(color = c.textPrimary))
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg),
            )
            BasicTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(Theme.Space.lg),
                textStyle = AppType.body.copy(color = c.textPrimary),
                singleLine = true,
                decorationBox = { inner ->
                    Box {
                        // The hint shows only while the field is empty, and the editable text is
                        // drawn over it in the same Box.
                        if (query.isEmpty()) {
                            Text(stringResource(R.string.record_search_users), style = AppType.body.copy(color = c.textPrimary))
                        }
                        inner()
                    }
                },
            )
            LazyColumn(
                modifier = Modifier.padding(horizontal = Theme.Space.lg),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
            ) {
                // Rows are keyed by username and selection is matched by username. The row and its
                // checkbox both call onToggle, so either tap flips the same selection.
                items(displayed, key = { it.username }) { u ->
                    val isSelected = selected.any { it.username == u.username }
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onToggle(u) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            u.username,
                            style = AppType.body.copy(color = c.textPrimary),
                            modifier = Modifier.weight(1f),
                        )
                        Checkbox(checked = isSelected, onCheckedChange = { onToggle(u) })
                    }
                }
            }
        }
    }
}
