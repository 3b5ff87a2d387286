/*
 * Shows the user's notifications inbox: on first composition it loads the items from
 * ApiClient.repo and, only if that load succeeded, asks the server to mark them all read. While
 * loading it shows a spinner. An empty list, including one left by a failed request, shows an
 * empty-state message, and otherwise it shows a lazy list of rows. Each row builds its text with
 * message and its badge with iconFor and colorFor, and chooses where a tap navigates from which
 * ids the item carries. The session's gender flows down to message so some texts use gendered
 * wording.
 */
package net.dalbetra.sandzakoutdoor.feature.notifications

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.PersonAddAlt1
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.LocaleManager
import net.dalbetra.sandzakoutdoor.data.NotificationItem
import net.dalbetra.sandzakoutdoor.ui.AppIcons
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import net.dalbetra.sandzakoutdoor.ui.theme.color

/** In-app notifications inbox. Tapping a row opens the route board, the activity,
 *  or the actor's profile, depending on what the notification refers to. */
@Composable
fun NotificationsScreen(nav: NavController) {
    val c = Theme.colors
    // A null gender becomes an empty string at the list call, and message then falls back to the
    // masculine wording because only "f" selects the feminine one.
    val gender by App.instance.session.gender.collectAsStateWithLifecycle()
    var items by remember { mutableStateOf<List<NotificationItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    // Keyed on Unit, so the fetch runs once each time the screen enters composition and not on
    // every recomposition. runCatching turns any failure into an empty list, so the user sees the
    // empty state rather than an error.
    LaunchedEffect(Unit) {
        val inbox = runCatching { ApiClient.repo.notifications().items }
        items = inbox.getOrDefault(emptyList())
        // The spinner is cleared before the mark-read call, so the list appears without waiting
        // for it. A failure of that call is swallowed, and the items already loaded keep their
        // fetched read flags, so unread rows still show as unread on this visit.
        loading = false
        // Mark everything read once the inbox has been loaded (not when it failed to come).
        if (inbox.isSuccess) runCatching { ApiClient.repo.markNotificationsRead() }
    }

    Scaffold(
        containerColor = c.bg,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.notif_title), color = c.textPrimary, style = AppType.title) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back), tint = c.textPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg, titleContentColor = c.textPrimary),
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
    ) { pad ->
        when {
            // Loading is tested first so the empty state never shows before the fetch has
            // finished.
            loading -> Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = c.accent)
            }
            items.isEmpty() -> Column(
                Modifier.fillMaxSize().padding(pad).padding(start = Theme.Space.xl, top = 60.dp, end = Theme.Space.xl),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
            ) {
                Icon(Icons.Outlined.NotificationsNone, null, tint = c.textTertiary, modifier = Modifier.size(48.dp))
                Text(stringResource(R.string.notif_empty_title), style = AppType.headline, color = c.textPrimary)
                Text(stringResource(R.string.notif_empty_body), style = AppType.body, color = c.textSecondary, textAlign = TextAlign.Center)
            }
            else -> LazyColumn(
                Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(Theme.Space.lg),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
            ) {
                // Rows are keyed by id so each row's state follows its item. Compose requires
                // these keys to be unique within the list.
                items(items, key = { it.id }) { n -> NotificationRow(n, nav, gender.orEmpty()) }
            }
        }
    }
}

@Composable
private fun NotificationRow(
    n: NotificationItem,
    nav: NavController,
    gender: String,
) {
    val c = Theme.colors
    // Strings for message are resolved through the context that LocaleManager.wrap returns, not
    // the raw composition context.
    val ctx = LocaleManager.wrap(LocalContext.current)
    // The handler is remembered per item and controller so it isn't rebuilt on each recomposition.
    // The cases are checked in order: a routeId wins over everything else, then "follow" or a
    // missing activityId opens the actor's profile, and otherwise the activity opens. For example,
    // a "kudos" item with both routeId and activityId opens the route board, while a "comment"
    // with only activityId 5 opens Routes.activity(5).
    val onClick = remember(n, nav) {
        {
            when {
                n.routeId != null -> nav.navigate(Routes.board("route", n.routeId, n.routeName.orEmpty()))
                n.type == "follow" || n.activityId == null -> nav.navigate(Routes.user(n.actorUsername))
                else -> nav.navigate(Routes.activity(n.activityId))
            }
        }
    }
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(if (n.read) c.surface else c.surfaceHi)
            .clickable(onClick = onClick)
            .padding(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
    ) {
        // BottomEnd pins the 18dp badge over the avatar's lower-right corner, and the bg-coloured
        // circle sets the type icon apart from the picture.
        Box(contentAlignment = Alignment.BottomEnd) {
            Avatar(n.actorAvatarUrl, n.actorDisplayName, 40)
            Box(
                Modifier.size(18.dp).clip(CircleShape).background(c.bg),
                contentAlignment = Alignment.Center,
            ) {
                Icon(iconFor(n.type), null, tint = colorFor(n.type), modifier = Modifier.size(13.dp))
            }
        }
        // The weight lets the text take all the width that is left, which keeps the unread dot at
        // the far end.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Text(message(ctx, n, gender), style = AppType.body, color = c.textPrimary)
            Text(Fmt.date(n.createdAt), style = AppType.caption, color = c.textTertiary)
        }
        if (!n.read) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(c.accent))
        }
    }
}

/**
 * Each suffix is empty when its name is null or blank, and otherwise " — " plus the name. For
 * example, a "route_kom" item with routeName "Ridge" yields the gendered string followed by " —
 * Ridge". Approved and rejected route texts take the suffix as a format argument instead of having
 * it appended. "follow" gets no suffix, and unknown types fall back to the actor's name plus the
 * activity suffix.
 */
private fun message(ctx: Context, n: NotificationItem, gender: String): String {
    val route = if (n.routeName.isNullOrBlank()) "" else " — ${n.routeName}"
    val activity = if (n.activityTitle.isNullOrBlank()) "" else " — ${n.activityTitle}"
    // Picks the feminine or masculine wording by the user's gender.
    fun gw(masc: Int, fem: Int) = ctx.getString(if (gender == "f") fem else masc)
    return when (n.type) {
        "kudos" -> ctx.getString(R.string.notif_kudos, n.actorDisplayName, activity)
        "comment" -> ctx.getString(R.string.notif_comment, n.actorDisplayName, activity)
        "follow" -> ctx.getString(R.string.notif_follow, n.actorDisplayName)
        "tag" -> ctx.getString(R.string.notif_tag, n.actorDisplayName, activity)
        "route_kom" -> gw(R.string.notif_route_kom_m, R.string.notif_route_kom_f) + route
        "route_king" -> gw(R.string.notif_route_king_m, R.string.notif_route_king_f) + route
        "route_king_lost" -> gw(R.string.notif_route_king_lost_m, R.string.notif_route_king_lost_f) + route
        "route_approved" -> ctx.getString(R.string.notif_route_approved, route)
        "route_rejected" -> ctx.getString(R.string.notif_route_rejected, route)
        else -> n.actorDisplayName + activity
    }
}

/**
 * Several types share an icon, and any type not listed falls back to the same icon used for
 * "follow" and "tag".
 */
private fun iconFor(type: String): ImageVector = when (type) {
    "kudos" -> AppIcons.kudos
    "comment" -> AppIcons.comment
    "follow" -> Icons.Filled.PersonAddAlt1
    "tag" -> Icons.Filled.PersonAddAlt1
    "route_kom" -> Icons.Filled.EmojiEvents
    "route_king" -> Icons.Filled.EmojiEvents
    "route_king_lost" -> Icons.Filled.EmojiEvents
    "route_approved" -> Icons.Filled.Check
    "route_rejected" -> Icons.Filled.Close
    else -> Icons.Filled.PersonAddAlt1
}

/**
 * Each value is an RGB literal passed to the theme's color helper. "route_king_lost" and
 * "route_rejected" share one colour, "route_approved" and "comment" share another, and "follow",
 * "tag" and unknown types all get the else colour.
 */
private fun colorFor(type: String): Color = when (type) {
    "kudos" -> color(0xC6F24E)
    "route_kom", "route_king" -> color(0xF2C14E)
    "route_king_lost" -> color(0xE5484D)
    "route_approved", "comment" -> color(0x27C06B)
    "route_rejected" -> color(0xE5484D)
    else -> color(0x4FB0F2)
}
