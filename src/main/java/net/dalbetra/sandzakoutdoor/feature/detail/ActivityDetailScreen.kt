/*
 * Shows one activity and the actions on it. The screen keeps its state in remembered holders:
 * detail, comments, achievements, error and busy flags. On entry it loads everything by id, then
 * hands those same holders to suspend helpers for photo upload, cover, tags, kudos, comments,
 * submit and delete, each launched on the screen's coroutine scope. The list is composed only once
 * detail is present. The edit sheet, tag picker, photo viewer and confirm dialogs come after the
 * Scaffold and also need a loaded detail. DetailHeader, DetailStats, Photos, Tagged and TagPicker
 * are the private pieces the list is built from.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityAchievement
import net.dalbetra.sandzakoutdoor.data.ActivityAchievements
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ActivityPhoto
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Comment
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.data.UserSearchResult
import net.dalbetra.sandzakoutdoor.ui.AppCard
import net.dalbetra.sandzakoutdoor.ui.AppIcons
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.ui.Chip
import net.dalbetra.sandzakoutdoor.ui.OverlineLabel
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.StatView
import net.dalbetra.sandzakoutdoor.ui.sportIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * One activity: stats, graph, achievements, photos, tagged people, kudos and comments. The
 * owner edits, submits it as a route, and deletes it; others favourite or hide it.
 * [openComments] opens it scrolled to the comments.
 */
@Composable
fun ActivityDetailScreen(nav: NavController, id: String, openComments: Boolean) {
    val c = Theme.colors
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means not loaded yet or failed; error tells the two apart when the body is drawn.
    val detail = remember { mutableStateOf<ActivityDetail?>(null) }
    val comments = remember { mutableStateOf<List<Comment>>(emptyList()) }
    val achievements = remember { mutableStateOf<ActivityAchievements?>(null) }
    // The error is shown in two places: centred in place of the list when there is no detail, and
    // as a caption inside the list otherwise.
    val error = remember { mutableStateOf<String?>(null) }
    val uploading = remember { mutableStateOf(false) }
    // While true, the top bar's submit button is disabled, so a second submit cannot start during
    // one in flight.
    val sending = remember { mutableStateOf(false) }
    val showSentNotice = remember { mutableStateOf(false) }
    val showTagPicker = remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var confirmSubmit by remember { mutableStateOf(false) }
    // Null keeps the photo viewer closed; otherwise it holds the index of the photo the pager
    // opens on.
    var viewerPage by remember { mutableStateOf<Int?>(null) }
    var commentText by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    // Keyed on id, so the load runs again if the screen is reused for another activity. A failure
    // without a message falls back to the generic error string.
    LaunchedEffect(id) {
        runCatching { reloadFromScreen(id, detail, comments, achievements) }
            .onFailure { error.value = it.message ?: ctx.getString(R.string.error_generic) }
        // past the end, once all is in: the list stops at its last item, the comment box
        if (openComments) listState.scrollToItem(Int.MAX_VALUE)
    }

    // The picker hands back null when the user cancels, and then nothing is launched.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { scope.launch { uploadPhotoAndReload(ctx, it, id, uploading, error, detail, comments, achievements) } }
    }

    Scaffold(
        containerColor = c.bg,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.detail_title), style = AppType.headline) },
                navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { ActivityDetailBackIcon(c) } },
                actions = {
                    detail.value?.let { d ->
                        IconButton(onClick = { scope.launch { toggleFavorite(d, detail) } }) { ActivityDetailSaveIcon(d, c) }
                        // Owners get edit, submit and delete; anyone else gets the hide toggle
                        // instead. None of these actions appear before the detail has loaded.
                        if (d.isMine) {
                            IconButton(onClick = { editing = true }) { EditIcon(c) }
                            IconButton(onClick = { confirmSubmit = true }, enabled = !sending.value) { ActivityDetailSubmitIcon(c) }
                            IconButton(onClick = { confirmDelete = true }) { DeleteIcon(c) }
                        } else {
                            IconButton(onClick = { scope.launch { toggleHidden(d, detail) } }) { ActivityDetailVisibilityIcon(d, c) }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg, titleContentColor = c.textPrimary),
            )
        },
    ) { padding ->
        val d = detail.value
        // While there is no detail, the body shows the error if one is set, or else a spinner. The
        // return ends the Scaffold content so the list is never composed with a null detail.
        if (d == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                error.value?.let { Text(it, color = c.danger, style = AppType.body) } ?: CircularProgressIndicator(color = c.accent)
            }
            return@Scaffold
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(Theme.Space.lg),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.lg),
        ) {
            // Tapping the owner row opens that user's profile by username.
            item { DetailHeader(d, c) { nav.navigate(Routes.user(d.username)) } }
            item { DetailStats(d) }
            // The graph and swim cards are added only when the activity carries streams or swim
            // data.
            d.streams?.let { s -> item { ActivityGraphCard(s, sport = d.sport) } }
            d.swim?.let { s -> item { SwimSwolfCard(s) } }
            // The achievements section appears only if there is at least one segment or route.
            // Segment rows open the "segment" board and route rows open the "route" board for that
            // item's id and name.
            achievements.value?.takeIf { it.segments.isNotEmpty() || it.routes.isNotEmpty() }?.let { a ->
                item { OverlineLabel(stringResource(R.string.detail_achievements)) }
                items(a.segments) { AchievementRow(it, c) { nav.navigate(Routes.board("segment", it.id, it.name)) } }
                items(a.routes) { AchievementRow(it, c) { nav.navigate(Routes.board("route", it.id, it.name)) } }
            }
            item {
                Photos(
                    d, c, uploading.value,
                    onOpen = { viewerPage = it },
                    onAdd = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                    onCover = { p -> scope.launch { setCoverPhoto(d, p, id, detail, comments, achievements, error) } },
                    onDelete = { p -> scope.launch { deleteActivityPhoto(d, p, id, detail, comments, achievements, error) } },
                )
            }
            item {
                Tagged(d, c, onAdd = { showTagPicker.value = true }) { uname ->
                    scope.launch { removeTag(d, uname, id, detail, comments, achievements) }
                }
            }
            // The whole row is the tap target for kudos; the icon fills and takes the accent
            // colour when the user has already given kudos.
            item {
                Row(
                    Modifier.clickable { scope.launch { toggleKudosAndUpdate(d, detail) } }.padding(vertical = Theme.Space.xs),
                    horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        if (d.iKudosed) AppIcons.kudos else AppIcons.kudosOutline, stringResource(R.string.detail_kudos),
                        Modifier.size(22.dp), tint = if (d.iKudosed) c.accent else c.textSecondary,
                    )
                    Text("${d.kudosCount}", color = c.textPrimary, style = AppType.headline)
                }
            }
            error.value?.let { e -> item { Text(e, color = c.danger, style = AppType.caption) } }
            // The heading carries the comment count, e.g. "Comments · 3".
            item { OverlineLabel(stringResource(R.string.detail_comments) + " · ${comments.value.size}") }
            items(comments.value, key = { it.id }) { cm ->
                Column {
                    Text(cm.displayName, color = c.textPrimary, style = AppType.caption)
                    Text(cm.body, color = c.textPrimary, style = AppType.body)
                    Text(Fmt.dateTime(cm.createdAt), color = c.textTertiary, style = AppType.overline)
                }
            }
            // The comment box is the list's last item, which is where the openComments scroll ends
            // up.
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextField(
                        value = commentText,
                        onValueChange = { commentText = it },
                        placeholder = { Text(stringResource(R.string.detail_add_comment), color = c.textTertiary) },
                        modifier = Modifier.weight(1f),
                        colors = transparentFieldColors(),
                    )
                    // The body is trimmed and the field is cleared at once, before the request
                    // runs. The button is enabled only for non-blank text, so the trimmed body is
                    // never empty.
                    IconButton(
                        onClick = {
                            val body = commentText.trim()
                            commentText = ""
                            scope.launch { addCommentAndReload(d, body, comments, detail) }
                        },
                        enabled = commentText.isNotBlank(),
                    ) { Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.detail_send), tint = c.accent) }
                }
            }
        }
    }

    // Returning here means no sheet or dialog can open before the detail has loaded. Each one
    // below uses this snapshot d.
    val d = detail.value ?: return
    // After an edit, the sheet closes and everything is reloaded; a failed reload is swallowed and
    // the old data stays.
    if (editing) {
        ModalBottomSheet(onDismissRequest = { editing = false }, containerColor = c.bg) {
            EditActivitySheet(
                d,
                onDone = {
                    editing = false
                    scope.launch { runCatching { reload(id, detail, comments, achievements) } }
                },
                onDismiss = { editing = false },
            )
        }
    }
    // The picked username goes to the add-tag helper along with the picker's own open flag.
    if (showTagPicker.value) TagPicker(c, onDismiss = { showTagPicker.value = false }) { uname ->
        scope.launch { addTagAndReload(id, uname, showTagPicker, detail, comments, achievements) }
    }
    // The viewer is a full-width dialog with a pager over the photo URLs, starting at the tapped
    // photo. initialPage is used only when the dialog first composes.
    viewerPage?.let { start ->
        Dialog(onDismissRequest = { viewerPage = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            val urls = d.photos.map { it.url }
            val pager = rememberPagerState(initialPage = start) { urls.size }
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                HorizontalPager(pager, Modifier.fillMaxSize()) { page -> ZoomablePhotoPage(urls, page) }
                IconButton(onClick = { viewerPage = null }, modifier = Modifier.align(Alignment.TopEnd)) {
                    Icon(Icons.Filled.Close, stringResource(R.string.detail_back), tint = Color.White)
                }
            }
        }
    }
    // Each confirm button closes its dialog first and then launches the work.
    if (confirmDelete) AlertDialog(
        onDismissRequest = { confirmDelete = false },
        title = { Text(stringResource(R.string.detail_delete_confirm_title)) },
        text = { Text(stringResource(R.string.detail_delete_confirm_message)) },
        confirmButton = {
            TextButton(onClick = { confirmDelete = false; scope.launch { deleteActivityAndGoBack(id, nav) } }) { DeleteLabel(c) }
        },
        dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.detail_cancel)) } },
    )
    if (confirmSubmit) AlertDialog(
        onDismissRequest = { confirmSubmit = false },
        title = { Text(stringResource(R.string.detail_submit_review_confirm_title)) },
        text = { Text(stringResource(R.string.detail_submit_review_confirm_msg)) },
        confirmButton = {
            TextButton(onClick = {
                confirmSubmit = false
                scope.launch { submitReview(id, ctx, sending, detail, showSentNotice, error) }
            }) { Text(stringResource(R.string.detail_submit_review)) }
        },
        dismissButton = { TextButton(onClick = { confirmSubmit = false }) { Text(stringResource(R.string.detail_cancel)) } },
    )
    // This notice shows only after the submit helper sets showSentNotice.
    if (showSentNotice.value) AlertDialog(
        onDismissRequest = { showSentNotice.value = false },
        title = { Text(stringResource(R.string.detail_submit_review_sent)) },
        text = { Text(stringResource(R.string.detail_submit_review_msg)) },
        confirmButton = { TextButton(onClick = { showSentNotice.value = false }) { Text(stringResource(R.string.detail_ok)) } },
    )
}

/**
 * The avatar gets no image URL here, only the display name.
 */
@Composable
private fun DetailHeader(d: ActivityDetail, c: AppColors, onOwner: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
        Row(
            Modifier.clickable(onClick = onOwner),
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Avatar(null, d.displayName, 36)
            Column(Modifier.weight(1f)) {
                Text(d.displayName, color = c.textPrimary, style = AppType.headline)
                Text(Fmt.dateTime(d.startedAt), color = c.textTertiary, style = AppType.caption)
            }
            Icon(sportIcon(d.sport), null, Modifier.size(22.dp), tint = Theme.sport(d.sport))
        }
        Text(d.title, color = c.textPrimary, style = AppType.title)
        // The description is shown only when it is not blank; the bike line is shown only when a
        // bike is named.
        d.description?.takeIf { it.isNotBlank() }?.let { Text(it, color = c.textSecondary, style = AppType.body) }
        d.bikeName?.let { Text(it, color = c.textTertiary, style = AppType.caption) }
    }
}

/** The stats grid: only what the activity has. */
@Composable
private fun DetailStats(d: ActivityDetail) {
    // Foot sports show pace per kilometre instead of average speed.
    val foot = Sport.from(d.sport) in listOf(Sport.RUN, Sport.WALK, Sport.HIKE)
    // Distance, time, ascent and descent are always shown; every later stat is added only when its
    // value is present.
    val stats = buildList {
        add(Triple(Fmt.distance(d.distanceM), Fmt.distanceUnit(d.distanceM), R.string.detail_stat_distance))
        add(Triple(Fmt.duration(d.movingS), "", R.string.detail_stat_time))
        add(Triple(Fmt.elevation(d.elevGainM), "m", R.string.detail_stat_ascent))
        add(Triple(Fmt.elevation(d.elevLossM), "m", R.string.detail_stat_descent))
        // Pace is moving seconds divided by kilometres: 1800 s over 6000 m gives 1800 / 6 = 300 s
        // per km. The distance > 0 check avoids dividing by zero; a foot activity with no distance
        // falls through to average speed.
        if (foot && d.distanceM > 0) add(Triple(Fmt.duration((d.movingS / (d.distanceM / 1000)).toInt()), "/km", R.string.detail_stat_pace))
        else d.avgSpeedMs?.let { add(Triple(Fmt.speedKmh(it), "km/h", R.string.detail_stat_avg)) }
        d.maxSpeedMs?.let { add(Triple(Fmt.speedKmh(it), "km/h", R.string.detail_stat_max)) }
        d.avgHr?.let { add(Triple("$it", "bpm", R.string.detail_stat_hr)) }
        d.avgCadence?.let { add(Triple("$it", "rpm", R.string.detail_stat_cadence)) }
        d.avgPowerW?.let { add(Triple("$it", "W", R.string.detail_stat_power)) }
        d.calories?.let { add(Triple("$it", "kcal", R.string.detail_stat_calories)) }
    }
    AppCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
            // Stats are laid out three per row. The last row is padded with empty weighted boxes
            // so its cells keep the same width; 7 stats give rows of 3, 3 and 1 plus two fillers.
            stats.chunked(3).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
                    row.forEach { (v, u, l) -> StatView(v, u, stringResource(l), Modifier.weight(1f)) }
                    repeat(3 - row.size) { Box(Modifier.weight(1f)) }
                }
            }
        }
    }
}

@Composable
private fun AchievementRow(a: ActivityAchievement, c: AppColors, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A trophy marks a KOM and a star marks anything else. The icon takes the accent colour
        // for a KOM or a PR and stays muted otherwise.
        Icon(if (a.isKom) Icons.Filled.EmojiEvents else Icons.Filled.Star, null, Modifier.size(18.dp),
            tint = if (a.isKom || a.isPr) c.accent else c.textTertiary)
        Text(a.name, Modifier.weight(1f), color = c.textPrimary, style = AppType.body, maxLines = 1)
        Text(Fmt.duration(a.elapsedS), color = c.textPrimary, style = AppType.caption)
        // The rank is shown out of the total, e.g. "#2/15".
        Text("#${a.rank}/${a.total}", color = c.textTertiary, style = AppType.caption)
    }
}

@Composable
private fun Photos(
    d: ActivityDetail,
    c: AppColors,
    uploading: Boolean,
    onOpen: (Int) -> Unit,
    onAdd: () -> Unit,
    onCover: (ActivityPhoto) -> Unit,
    onDelete: (ActivityPhoto) -> Unit,
) {
    val label = stringResource(R.string.detail_photos)
    Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
        OverlineLabel(label)
        // The "no photos" text is for non-owners only, since an owner sees the add tile instead.
        if (d.photos.isEmpty() && !d.isMine) Text(stringResource(R.string.detail_no_photos), color = c.textTertiary, style = AppType.caption)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
            // Keying by photo id keeps each photo's own menu state attached to that photo when the
            // list changes.
            itemsIndexed(d.photos, key = { _, p -> p.id }) { i, p ->
                var menu by remember { mutableStateOf(false) }
                Box {
                    AsyncImage(
                        model = p.url, contentDescription = "$label ${i + 1}", contentScale = ContentScale.Crop,
                        modifier = Modifier.size(110.dp).clip(RoundedCornerShape(Theme.Radius.chip)).background(c.surface).clickable { onOpen(i) },
                    )
                    if (p.isCover) {
                        Text(
                            stringResource(R.string.detail_cover), color = c.onAccent, style = AppType.overline,
                            modifier = Modifier.padding(6.dp).background(c.accent, RoundedCornerShape(Theme.Radius.pill)).padding(horizontal = 6.dp),
                        )
                    }
                    // Only the owner gets the per-photo menu, which sets the cover or deletes the
                    // photo.
                    if (d.isMine) {
                        IconButton(onClick = { menu = true }, modifier = Modifier.align(Alignment.TopEnd).size(32.dp)) {
                            Icon(Icons.Filled.MoreVert, stringResource(R.string.detail_edit), tint = Color.White)
                        }
                        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                            DropdownMenuItem(text = { SetCoverLabel(c) }, onClick = { menu = false; onCover(p) })
                            DropdownMenuItem(text = { DeleteLabel(c) }, onClick = { menu = false; onDelete(p) })
                        }
                    }
                }
            }
            // The owner's add tile always comes last. It is disabled and shows a spinner while an
            // upload runs.
            if (d.isMine) item {
                Box(
                    Modifier.size(110.dp).clip(RoundedCornerShape(Theme.Radius.chip)).background(c.surface).clickable(enabled = !uploading, onClick = onAdd),
                    contentAlignment = Alignment.Center,
                ) {
                    if (uploading) CircularProgressIndicator(Modifier.size(22.dp), color = c.textSecondary)
                    else Icon(Icons.Filled.Add, stringResource(R.string.detail_add), tint = c.textSecondary)
                }
            }
        }
        if (d.photos.isNotEmpty()) Text(stringResource(R.string.detail_photo_hint), color = c.textTertiary, style = AppType.caption)
    }
}

@Composable
private fun Tagged(d: ActivityDetail, c: AppColors, onAdd: () -> Unit, onRemove: (String) -> Unit) {
    // The section is skipped entirely for a non-owner when nobody is tagged.
    if (d.taggedUsers.isEmpty() && !d.isMine) return
    Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
        OverlineLabel(stringResource(R.string.detail_tagged))
        d.taggedUsers.forEach { u ->
            Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm), verticalAlignment = Alignment.CenterVertically) {
                Avatar(u.avatarUrl, u.displayName, 28)
                Text(u.displayName, Modifier.weight(1f), color = c.textPrimary, style = AppType.body)
                // Removal is keyed by username, not by display name.
                if (d.isMine) IconButton(onClick = { onRemove(u.username) }) {
                    Icon(Icons.Filled.Close, stringResource(R.string.detail_remove) + " " + u.displayName, tint = c.textTertiary)
                }
            }
        }
        if (d.isMine) Chip(stringResource(R.string.detail_add_person), icon = Icons.Filled.Add, onClick = onAdd)
    }
}

/** Finds a user to tag: two letters or more search the users. */
@Composable
private fun TagPicker(c: AppColors, onDismiss: () -> Unit, onPick: (String) -> Unit) {
    val query = remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<UserSearchResult>>(emptyList()) }
    // Each change of the query cancels the running effect, so the 250 ms delay acts as a debounce:
    // only a query left unchanged that long is searched. Under two characters the results are
    // cleared at once, and a failed search keeps the previous results.
    LaunchedEffect(query.value) {
        val q = query.value.trim()
        if (q.length < 2) { results = emptyList(); return@LaunchedEffect }
        delay(250)
        results = runCatching { ApiClient.repo.searchUsers(q) }.getOrDefault(results)
    }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = c.bg) {
        Column(Modifier.padding(Theme.Space.lg), verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
            Text(stringResource(R.string.detail_add_person), color = c.textPrimary, style = AppType.headline)
            SearchBoxFrame(c, query) {
                BasicTextField(
                    query.value, { query.value = it }, Modifier.fillMaxWidth(),
                    textStyle = AppType.body.copy(color = c.textPrimary), cursorBrush = SolidColor(c.accent), singleLine = true,
                )
            }
            // The hint shows whenever there are no results, both before typing and after a search
            // that finds no one.
            if (results.isEmpty()) Text(stringResource(R.string.detail_tag_hint), color = c.textTertiary, style = AppType.caption)
            // A tap only passes the username to onPick; closing the sheet is left to the caller.
            results.forEach { u ->
                Row(
                    Modifier.fillMaxWidth().clickable { onPick(u.username) }.padding(vertical = Theme.Space.xs),
                    horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Avatar(u.avatarUrl, u.displayName, 32)
                    Column {
                        Text(u.displayName, color = c.textPrimary, style = AppType.body)
                        Text("@${u.username}", color = c.textTertiary, style = AppType.caption)
                    }
                }
            }
        }
    }
}
