/*
 * Shows the activity feed screen and the card pieces it is built from. HomeScreen keeps its state
 * in remembered MutableState objects and passes those objects, not their values, to
 * HomeScreenPullToRefreshContent, so the list content and this screen read and write the same
 * state. The feed and the unsent uploads are loaded by an effect keyed on the tab toggle, again on
 * each later resume through a lifecycle observer, and on pull-to-refresh. The unread-notification
 * count is refreshed on every resume and every pull. FeedCard keeps its own kudos state, changes
 * it optimistically and then takes the server's answer.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import coil.compose.AsyncImage
import java.util.Locale
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.FeedItem
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.record.PendingUpload
import net.dalbetra.sandzakoutdoor.record.PendingUploadStore
import net.dalbetra.sandzakoutdoor.ui.AppIcons
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.ui.sportIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Activity feed. A "Friends" / "Everyone" toggle switches the feed scope
 * ([Repo.feed] with null => friends, "everyone" => everyone). Pull down to refresh; reloads every time
 * the screen comes back to the foreground. Failed saves ([PendingUploadStore]) are shown at the top as
 * "not sent" cards that retry on tap.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(nav: NavController) {
    val colors = Theme.colors
    val context = LocalContext.current
    // Collected with the lifecycle, so session updates are gathered only while the screen is at
    // least started; the State itself is handed to the list content.
    val userState = App.instance.session.user.collectAsStateWithLifecycle()
    val user by userState
    // Tied to this composition, so coroutines launched from the observer, the refresh and the
    // delete dialog are cancelled when HomeScreen leaves composition.
    val scope = rememberCoroutineScope()
    // The list content (HomeScreenPullToRefreshContent) takes these as states, so each is held
    // as a state and read here through a delegate.
    val feedState = remember { mutableStateOf<List<FeedItem>>(emptyList()) }
    var feed by feedState
    val pendingState = remember { mutableStateOf<List<PendingUpload>>(emptyList()) }
    var pending by pendingState
    val pendingDeleteState = remember { mutableStateOf<FeedItem?>(null) }
    var pendingDelete by pendingDeleteState
    val showAllState = remember { mutableStateOf(false) }
    var showAll by showAllState
    // Starts true and is set false here only once the first run of the toggle effect has finished
    // loading.
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    var refreshing by remember { mutableStateOf(false) }
    // Skip the reload on the very first ON_RESUME (the initial load covers it).
    var firstResume by remember { mutableStateOf(true) }
    val unseenState = remember { mutableStateOf(0) }
    var unseen by unseenState
    // Avatar URL of the user's own profile, fetched through getUser.
    val myAvatarState = remember { mutableStateOf<String?>(null) }
    var myAvatar by myAvatarState

    // The Friends tab sends a null scope to the feed request and the Everyone tab sends
    // "everyone".
    val feedScope = if (showAll) "everyone" else null
    // The lifecycle observer is created once and runs later, so it reads the scope through this
    // updated state rather than a captured value. If the user switches from Friends to Everyone, a
    // later resume fetches with "everyone" even though the observer was built while the scope was
    // null.
    val currentFeedScopeState = rememberUpdatedState(feedScope)
    val currentFeedScope by currentFeedScopeState

    // Restarted each time the tab toggles, which cancels a run still in progress. The flush runs
    // before the pending list is read, so the list reflects the store after flushing. Unlike
    // resume and refresh, a failed feed request here empties the list. The request uses the
    // feedScope captured when this run started.
    LaunchedEffect(showAll) {
        PendingUploadStore.flush(context)
        pending = PendingUploadStore.all(context)
        feed = runCatching { ApiClient.repo.feed(feedScope) }.getOrElse { emptyList() }
        loading = false
    }

    // Fetch the user's own profile afresh (avatar), keyed on username, once the session is there.
    val resolvedUsername = user?.username
    // Runs on first composition and again whenever the username changes. While there is no user it
    // returns early and leaves the previous avatar in place. A failed request or a blank URL both
    // set myAvatar to null.
    LaunchedEffect(resolvedUsername) {
        val username = resolvedUsername ?: return@LaunchedEffect
        myAvatar = runCatching { ApiClient.repo.getUser(username).avatarUrl }
            .getOrNull()?.takeIf { it.isNotBlank() }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: the observer is added once per owner and removed on dispose,
    // so a replaced owner does not keep this observer registered.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Runs on every resume, the first one included. The count now on screen is passed
                // as the fallback, so a failed request leaves it unchanged.
                scope.launch { refreshUnseenCount(unseen) { unseen = it } }
                // firstResume is read through its delegate when the event arrives, so only the
                // first resume skips this. Every later resume rereads the pending store and the
                // feed, without flushing.
                if (!firstResume) scope.launch {
                    pending = PendingUploadStore.all(context)
                    // On failure the list on screen is kept rather than cleared, and so is the
                    // other tab's list when the tab was switched meanwhile.
                    currentFeedScope.let { s -> runCatching { ApiClient.repo.feed(s) }.onSuccess { if (s == currentFeedScope) feed = it } }
                }
                // Cleared after the first resume event, so every resume from the second one on
                // reloads the list.
                firstResume = false
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Box(Modifier.fillMaxSize()) {
        // The indicator follows refreshing. The refresh steps run one after another, so the
        // indicator stays until the pending list, the feed and the unread count have all been
        // reread.
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = {
                scope.launch {
                    // Set inside the coroutine. The feed and count requests are wrapped in
                    // runCatching, so their failures still reach the line that clears it.
                    refreshing = true
                    // Only the stored list is reread here; unlike the toggle effect,
                    // pull-to-refresh does not flush.
                    pending = PendingUploadStore.all(context)
                    // kept, as on resume, when the request fails or the tab was switched meanwhile
                    currentFeedScope.let { s -> runCatching { ApiClient.repo.feed(s) }.onSuccess { if (s == currentFeedScope) feed = it } }
                    refreshUnseenCount(unseen) { unseen = it }
                    refreshing = false
                }
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            // The State arguments go down as objects, so writes made inside the list content show
            // up in this screen's delegates, and the reverse.
            HomeScreenPullToRefreshContent(
                colors, userState, nav, scope, context, currentFeedScopeState, myAvatarState, unseenState,
                showAllState, pendingState, feedState, loadingState, pendingDeleteState,
            )
        }

        // The dialog exists only while pendingDelete holds an item. Confirm clears pendingDelete
        // first, which closes the dialog at once, while target keeps the item for the delete
        // launched in scope with feedState.
        pendingDelete?.let { target ->
            AlertDialog(
                onDismissRequest = { pendingDelete = null },
                confirmButton = {
                    TextButton(onClick = {
                        pendingDelete = null
                        scope.launch { DeleteFeedItemAction(target, feedState)(this) }
                    }) { with(DeleteButtonLabel(colors)) { invoke() } }
                },
                dismissButton = { TextButton(onClick = { pendingDelete = null }) { Text(stringResource(R.string.detail_cancel)) } },
                title = { Text(stringResource(R.string.detail_delete_confirm_title)) },
                text = { Text(stringResource(R.string.detail_delete_confirm_message)) },
            )
        }
    }
}

/** A round icon button with an optional count badge. */
@Composable
internal fun HeaderIconButton(icon: ImageVector, contentDescription: String, badge: Int = 0, onClick: () -> Unit) {
    val colors = Theme.colors
    // TopEnd alignment places the badge on the top-right corner of the 40 dp circle, overlapping
    // it.
    Box(contentAlignment = Alignment.TopEnd) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(colors.surfaceHi)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // The 18 dp icon is centred inside the 40 dp circle, which is clickable as a whole.
            Icon(icon, contentDescription, Modifier.size(18.dp), tint = colors.textPrimary)
        }
        // The badge sits on the danger token and uses the overline role; counts above 9 show as "9+".
        if (badge > 0) {
            // Counts of zero or below draw nothing; for example, 3 shows "3" and 12 shows "9+".
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(colors.danger)
                    .size(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(if (badge > 9) "9+" else badge.toString(), color = colors.onAccent, style = AppType.overline)
            }
        }
    }
}

/**
 * Card for an upload kept in the pending store. The whole row and the refresh button both call the
 * same onClick.
 */
@Composable
internal fun PendingUploadCard(upload: PendingUpload, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val c = Theme.colors
    val payload = upload.payload
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.card))
            .background(c.surface)
            .clickable(onClick = onClick)
            .padding(Theme.Space.lg),
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.CloudOff, null, Modifier.size(22.dp), tint = c.warning)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(payload.title, color = c.textPrimary, style = AppType.headline, maxLines = 1)
            // The caption is a single text joining the payload's distance with its unit, the
            // moving time and the not-sent label, separated by middle dots.
            Text(
                Fmt.distance(payload.distanceM) + " " + Fmt.distanceUnit(payload.distanceM) + " \u00b7 " +
                    Fmt.duration(payload.movingS) + " \u00b7 " + stringResource(R.string.home_pending_not_sent),
                color = c.textTertiary,
                style = AppType.caption,
            )
        }
        IconButton(onClick = onClick) {
            Icon(Icons.Filled.Refresh, stringResource(R.string.home_pending_not_sent), tint = c.accent)
        }
    }
}

/** Pill filter tab (Friends / Everyone). Sizing is applied by the caller. */
@Composable
internal fun FeedTab(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = Theme.colors
    // Clipping comes before the background, so the colour fills only the pill shape. Clickable
    // comes before padding, so the vertical padding is part of the tap area.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(Theme.Radius.pill))
            .background(if (selected) colors.primary else colors.surfaceHi)
            .clickable(onClick = onClick)
            .padding(vertical = Theme.Space.sm),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = if (selected) colors.onAccent else colors.textSecondary, style = AppType.caption)
    }
}

/**
 * A grouped number/label element for the feed card's footer: the value on top, the label
 * in capitals below it.
 */
@Composable
private fun CompactStat(value: String, label: String) {
    val colors = Theme.colors
    Column {
        Text(value, color = colors.textPrimary, style = AppType.body, maxLines = 1)
        // Locale.ROOT keeps the upper-casing independent of the device language.
        Text(label.uppercase(Locale.ROOT), color = colors.textTertiary, style = AppType.overline, maxLines = 1)
    }
}

@Composable
internal fun FeedCard(item: FeedItem, onClick: () -> Unit, onComments: () -> Unit, modifier: Modifier = Modifier) {
    val colors = Theme.colors
    val scope = rememberCoroutineScope()
    // Both values are keyed on the item id and on the server's value. A reloaded item with new
    // kudos data resets the local state, while recompositions with the same data keep an
    // optimistic change.
    var kudosed by remember(item.id, item.iKudosed) { mutableStateOf(item.iKudosed) }
    var kudosCount by remember(item.id, item.kudosCount) { mutableStateOf(item.kudosCount) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.card))
            .background(colors.surface)
            .padding(Theme.Space.lg),
        verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
    ) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Avatar(item.avatarUrl, item.displayName, 32)
                Column(Modifier.weight(1f)) {
                    Text(item.displayName, color = colors.textPrimary, style = AppType.headline, maxLines = 1)
                    Text(Fmt.date(item.startedAt), color = colors.textTertiary, style = AppType.caption)
                }
                Icon(sportIcon(item.sport), null, Modifier.size(18.dp), tint = Theme.sport(item.sport))
            }
            // Only the title and the cover photo open the item through onClick; the header and the
            // stats row do not.
            Text(
                item.title,
                Modifier.fillMaxWidth().clickable(onClick = onClick),
                color = colors.textPrimary,
                style = AppType.headline,
                maxLines = 1,
            )
            // The cover, cropped to a 140 dp band, appears only when coverPhoto is non-null.
            item.coverPhoto?.let { cover ->
                AsyncImage(
                    model = cover,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(140.dp)
                        .clip(RoundedCornerShape(Theme.Radius.chip))
                        .clickable(onClick = onClick),
                    contentScale = ContentScale.Crop,
                )
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Theme.Space.lg)) {
                CompactStat(
                    Fmt.distance(item.distanceM) + " " + Fmt.distanceUnit(item.distanceM),
                    stringResource(R.string.home_stat_distance),
                )
                CompactStat(Fmt.duration(item.movingS), stringResource(R.string.home_stat_time))
                // The elevation text gets a fixed " m" suffix, while distance takes its unit from
                // Fmt.distanceUnit.
                CompactStat(Fmt.elevation(item.elevGainM) + " m", stringResource(R.string.home_stat_climb))
            }
        }
        HorizontalDivider(thickness = 1.dp, color = colors.stroke)
        Row(
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each tap launches its own coroutine in the card's scope, which is cancelled if the
            // card leaves composition.
            Row(
                modifier = Modifier.clickable {
                    // Optimistic toggle, rolled back if the request fails.
                    scope.launch {
                        // on is the state the tap asks for, taken from what the card shows at the
                        // moment of the tap.
                        val on = !kudosed
                        kudosed = on
                        kudosCount += if (on) 1 else -1
                        // On success the server's kudosed flag and count replace the optimistic
                        // values, so a differing server count wins.
                        runCatching { ApiClient.repo.toggleKudos(item.id) }
                            .onSuccess { kudosed = it.kudosed; kudosCount = it.count }
                            .onFailure {
                                // The rollback undoes exactly the optimistic step. With kudosed
                                // false and a count of 5, a tap shows true and 6, and a failure
                                // returns the card to false and 5.
                                kudosed = !on
                                kudosCount -= if (on) 1 else -1
                            }
                    }
                },
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    if (kudosed) AppIcons.kudos else AppIcons.kudosOutline,
                    stringResource(R.string.home_kudos),
                    Modifier.size(18.dp),
                    tint = if (kudosed) colors.accent else colors.textSecondary,
                )
                Text(kudosCount.toString(), color = colors.textSecondary, style = AppType.caption)
            }
            Row(
                modifier = Modifier.clickable(onClick = onComments),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(AppIcons.comment, stringResource(R.string.home_comments), Modifier.size(18.dp), tint = colors.textSecondary)
                // The comment count comes straight from the item and is not changed locally by
                // this card.
                Text(item.commentCount.toString(), color = colors.textSecondary, style = AppType.caption)
            }
        }
    }
}

/** Reads the unread-notification count into [set]; on failure the [current] count stays. */
private suspend fun refreshUnseenCount(current: Int, set: (Int) -> Unit) {
    set(runCatching { ApiClient.repo.notificationsUnread() }.getOrDefault(current))
}
