package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.data.UserProfile
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
fun UserProfileScreen(nav: NavController, username: String) {
    val c = Theme.colors
    val scope = rememberCoroutineScope()
    var profile by remember { mutableStateOf<UserProfile?>(null) }
    var activities by remember { mutableStateOf<List<Activity>>(emptyList()) }
    // Sport filter; null shows all activities.
    var selectedSport by remember { mutableStateOf<Sport?>(null) }
    var busy by remember { mutableStateOf(false) }

    // Fetches the profile and the user's activities; failures leave null / an empty list.
    fun load() {
        scope.launch {
            // A failed user fetch leaves profile null, which keeps the progress indicator below on
            // screen. The activities call still runs after it, one after the other in this
            // coroutine.
            profile = runCatching { ApiClient.repo.getUser(username) }.getOrNull()
            activities = runCatching { ApiClient.repo.userActivities(username) }.getOrDefault(emptyList())
        }
    }
    // Keyed on username, so opening another profile reloads. load() launches in the composition
    // scope rather than this effect's, so a username change does not cancel a fetch already
    // started.
    LaunchedEffect(username) { load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(username, style = AppType.h2, color = c.textPrimary) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = c.textPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.surface),
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
        containerColor = c.bg,
    ) { pad ->
        val p = profile
        if (p == null) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = c.accent)
            }
            // Returning from the content lambda draws nothing else, so activities stay hidden
            // until the profile arrives.
            return@Scaffold
        }
        // Activities carry the sport as its raw string, so the match is against Sport.raw. The
        // `!!` is needed because a delegated var cannot be smart-cast, and the null check just
        // before it covers that.
        val visibleActivities = activities
            .filter { selectedSport == null || it.sport == selectedSport!!.raw }

        // Sports the user has activities in, to surface in the filter chip row.
        val sportsInUse = remember(activities) {
            // Chips follow Sport.entries order, not activity order. An activity whose raw sport
            // matches no entry gets no chip and shows only under "All".
            val raws = activities.map { it.sport }.toSet()
            Sport.entries.filter { it.raw in raws }
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad).padding(Theme.Space.lg),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.lg),
        ) {
            item {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        Modifier.size(96.dp).clip(CircleShape).background(c.cardRaised),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The avatar uses only displayName, so it shows "?" when displayName is
                        // null even though the heading below falls back to username.
                        Text(text = p.displayName?.take(1) ?: "?", style = AppType.display, color = c.textPrimary)
                    }
                    Text(p.displayName ?: p.username, style = AppType.h1, color = c.textPrimary, modifier = Modifier.padding(top = 10.dp))
                    Text("@${p.username}", style = AppType.body, color = c.textTertiary)
                    p.bio?.let {
                        Text(it, style = AppType.body, color = c.textSecondary, modifier = Modifier.padding(top = 10.dp))
                    }
                    Text(Fmt.memberSince(p.createdAt), style = AppType.caption, color = c.textTertiary, modifier = Modifier.padding(top = 8.dp))
                }
            }
            // Stats row; followers/following open the follower list.
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                ) {
                    StatItem(p.counts.activities.toString(), "trips")
                    // The second argument selects which list the follower screen opens on.
                    StatItem(p.counts.followers.toString(), "followers", onClick = { nav.navigate(Routes.followerList(p.username, "followers")) })
                    StatItem(p.counts.following.toString(), "following", onClick = { nav.navigate(Routes.followerList(p.username, "following")) })
                    StatItem(p.counts.pois.toString(), "landmarks")
                }
            }
            // Follow and message buttons — only for non-self viewers.
            if (!p.isMe()) {
                item {
                    // followAccepted is checked first, so an accepted follow reads "Following"
                    // whatever followedByMe holds. For example, followedByMe = true with
                    // followAccepted = false gives "Requested".
                    val isPending = p.followedByMe && !p.followAccepted
                    val label = when {
                        p.followAccepted -> "Following"
                        isPending -> "Requested"
                        else -> "Follow"
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // busy is shared with the live-sharing button, so either request disables
                        // both.
                        Button(
                            enabled = !busy,
                            onClick = {
                                busy = true
                                scope.launch {
                                    runCatching {
                                        // The branch uses followedByMe, so tapping "Requested"
                                        // also calls unfollowUser. The call result is discarded,
                                        // and the profile reloads on success or failure alike.
                                        if (p.followedByMe) ApiClient.repo
                                            .unfollowUser(username)
                                        else ApiClient.repo.followUser(username)
                                    }
                                    // load() fills the new profile. Reading p here would use
                                    // the old value.
                                    load()
                                    // load() returns as soon as its coroutine is launched, so busy
                                    // clears before the refreshed profile arrives.
                                    busy = false
                                }
                            },
                            modifier = Modifier.weight(1f),
                            colors = if (p.followAccepted) {
                                ButtonDefaults.buttonColors(
                                    containerColor = c.cardRaised,
                                    contentColor = c.textPrimary,
                                )
                            } else {
                                ButtonDefaults.buttonColors(
                                    containerColor = c.accent,
                                    contentColor = c.textOnAccent,
                                )
                            },
                        ) {
                            if (busy) {
                                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = c.textOnAccent)
                            } else {
                                Text(label, style = AppType.button)
                            }
                        }

                        OutlinedButton(
                            modifier = Modifier.weight(1f),
                            onClick = {
                                scope.launch {
                                    // Navigation happens only when the thread call succeeds. A
                                    // failure does nothing visible, and this button ignores busy.
                                    val res = runCatching {
                                        ApiClient.repo.createOrGetThreadWith(p.username)
                                    }.getOrNull()
                                    if (res != null) {
                                        nav.navigate(Routes.chatThread(res.threadId))
                                    }
                                }
                            },
                        ) { Text("Message", style = AppType.button) }
                    }
                }
            }

            // Live-sharing toggle — orthogonal to follow. Sets whether the
            // followed user can watch my live trips; only enabled when they
            // follow me.
            if (!p.isMe()) {
                item {
                    // A null sharesLiveWithFollower is shown and toggled as off.
                    val sharesWithThem = p.sharesLiveWithFollower == true
                    // Requires followedBy, meaning this user follows the viewer. The tap sends the
                    // opposite of the state currently shown.
                    OutlinedButton(
                        enabled = !busy && p.followedBy,
                        onClick = {
                            busy = true
                            scope.launch {
                                runCatching {
                                    ApiClient.repo
                                        .setLiveSharingWithUser(username, !sharesWithThem)
                                }
                                // Reload so the visible state matches the server.
                                load()
                                busy = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = if (sharesWithThem) {
                            ButtonDefaults.outlinedButtonColors(
                                contentColor = c.accent,
                                containerColor = c.cardRaised,
                            )
                        } else {
                            ButtonDefaults.outlinedButtonColors()
                        },
                    ) {
                        Text(
                            text = if (sharesWithThem) "Live: on" else "Live: off",
                            style = AppType.button,
                        )
                    }
                }
            }

            // Admin tools panel — only renders for admins looking at another
            // user's profile.
            if (p.viewerIsAdmin && !p.isMe()) {
                item {
                    AdminToolsPanel(
                        profile = p,
                        onGrantTrustedSource = {
                            scope.launch {
                                // Admin actions do not set busy. Each reloads the profile whether
                                // or not the call succeeded.
                                runCatching { ApiClient.repo.grantTrustedSource(p.username) }
                                load()
                            }
                        },
                        onRevokeTrustedSource = {
                            scope.launch {
                                runCatching { ApiClient.repo.revokeTrustedSource(p.username) }
                                load()
                            }
                        },
                    )
                }
            }
            // Sport-chip filter row and the activity list.
            // Only renders when the user has any activities at all.
            if (activities.isNotEmpty()) {
                item {
                    Row(
                        modifier = Modifier
                            .horizontalScroll(rememberScrollState())
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        FilterChip(
                            selected = selectedSport == null,
                            onClick = { selectedSport = null },
                            label = { Text("All", style = AppType.caption) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = c.accent,
                                selectedLabelColor = c.textOnAccent,
                                containerColor = c.cardRaised,
                                labelColor = c.textSecondary,
                            ),
                        )
                        sportsInUse.forEach { s ->
                            FilterChip(
                                selected = selectedSport == s,
                                onClick = { selectedSport = s },
                                label = { Text("${s.emoji} ${s.displayName}", style = AppType.caption) },
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = c.accent,
                                    selectedLabelColor = c.textOnAccent,
                                    containerColor = c.cardRaised,
                                    labelColor = c.textSecondary,
                                ),
                            )
                        }
                    }
                }

                // LazyColumn requires unique keys, so duplicate activity ids in one list throw at
                // runtime.
                items(visibleActivities, key = { it.id }) { activity ->
                    ActivityCard(
                        activity = activity,
                        onTap = { nav.navigate(Routes.activity(activity.id)) },
                    )
                }
                item {
                    Spacer(Modifier.height(Theme.Space.lg))
                }
            }
        }
    }
}

/**
 * The clip comes before clickable so the press ripple keeps the rounded shape. The padding comes
 * after clickable so the padded area is tappable. Stats without onClick get neither padding nor a
 * click target, so they render smaller.
 */
@Composable
private fun StatItem(value: String, label: String, onClick: (() -> Unit)? = null) {
    val c = Theme.colors
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .then(
                if (onClick != null) {
                    Modifier
                        .clickable { onClick() }
                        .padding(horizontal = Theme.Space.md, vertical = Theme.Space.xs)
                } else {
                    Modifier
                }
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, style = AppType.stat, color = c.textPrimary)
        Text(label, style = AppType.caption, color = c.textTertiary)
    }
}
