package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.MyStats
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(nav: NavController) {
    val c = Theme.colors
    val session = App.instance.session
    val user by session.user.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    var activities by remember { mutableStateOf<List<Activity>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var selectedSport by remember { mutableStateOf<Sport?>(null) }
    var role by remember { mutableStateOf("user") }
    var avatarUrl by remember { mutableStateOf<String?>(null) }
    var offset by remember { mutableStateOf(0) }
    var hasMore by remember { mutableStateOf(true) }
    var stats by remember { mutableStateOf<MyStats?>(null) }
    // Moderators are editor, admin and superadmin. Admins are only admin and superadmin. Any other
    // role string gets neither.
    val isModerator = role == "editor" || role == "admin" || role == "superadmin"
    val isAdmin = role == "admin" || role == "superadmin"

    suspend fun loadPage(reset: Boolean) {
        if (reset) {
            offset = 0
            hasMore = true
            loading = true
        }
        // Without a reset, nothing is fetched once paging has stopped. A reset always fetches,
        // because it turns hasMore back on first.
        if (!hasMore && !reset) return
        // Any error, including a network failure, becomes an empty result. The list shown so far
        // is kept when paging.
        val result = runCatching {
            ApiClient.repo.listActivities(30, offset)
        }.getOrElse { emptyList() }
        activities = if (reset) result else activities + result
        offset += result.size
        // A full page of 30 is the only sign that more may follow. For example, 65 activities
        // arrive as 30, 30 and 5, leaving offset at 65 and paging stopped. A failed fetch counts
        // as an empty page, so it also stops paging until the next reset.
        hasMore = result.size == 30
        loading = false
    }

    // Stats are fetched only after the first page has loaded. On failure they stay null, and the
    // stats row is left out.
    LaunchedEffect(Unit) {
        loadPage(true)
        stats = runCatching { ApiClient.repo.myStats() }.getOrNull()
    }

    // This reruns whenever the username changes. While there is no user, role keeps its last
    // value, which starts as "user". A failed lookup falls back to "user" and no avatar.
    LaunchedEffect(user?.username) {
        val username = user?.username ?: return@LaunchedEffect
        val profile = runCatching { ApiClient.repo.getUser(username) }.getOrNull()
        role = profile?.role ?: "user"
        // A blank avatar URL is treated as no avatar.
        avatarUrl = profile?.avatarUrl?.ifBlank { null }
    }

    // The order follows Sport.entries, not the order of activities. Only sports that appear in the
    // loaded activities are listed.
    val presentSports = remember(activities) { Sport.entries.filter { s -> activities.any { it.sport == s.raw } } }
    val filtered = remember(activities, selectedSport) {
        selectedSport?.let { s -> activities.filter { it.sport == s.raw } } ?: activities
    }
    // Totals cover only the pages loaded so far, not the user's whole history, and they ignore the
    // sport filter.
    val totalDistance = remember(activities) { activities.sumOf { it.distanceM } }
    val totalClimb = remember(activities) { activities.sumOf { it.elevGainM } }
    // Plain users and unrecognised roles get no label.
    val roleLabel = when (role) {
        "superadmin" -> "Superadmin"
        "editor" -> "Editor"
        "admin" -> "Admin"
        else -> null
    }

    Scaffold(
        topBar = {
            TopAppBar(
                windowInsets = WindowInsets(0, 0, 0, 0),
                title = {
                    Text(
                        stringResource(R.string.nav_profile),
                        color = c.textPrimary,
                        style = AppType.titleLarge.copy(
                            fontFamily = net.dalbetra.sandzakoutdoor.ui.theme.Archivo,
                            fontWeight = FontWeight.W800, fontSize = 22.sp,
                            letterSpacing = (-0.4).sp,
                        ),
                    )
                },
                actions = {
                    IconButton(onClick = { nav.navigate("settings") }) {
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(androidx.compose.foundation.shape.CircleShape)
                                .background(c.surface)
                                .border(1.dp, c.stroke, androidx.compose.foundation.shape.CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            androidx.compose.material3.Icon(
                                net.dalbetra.sandzakoutdoor.ui.Lucide.Settings,
                                contentDescription = null, tint = c.primary,
                                modifier = Modifier.size(14.dp),
                            )
                        }
                    }
                    Box(modifier = Modifier.padding(end = 10.dp)) {
                        ThemeToggle()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg),
            )
        },
        containerColor = c.bg,
        contentWindowInsets = WindowInsets.statusBars,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = Theme.Space.lg, top = 0.dp,
                    end = Theme.Space.lg, bottom = 96.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
            ) {
                item {
                    ProfileHeader(
                        user, c,
                        avatarUrl = avatarUrl,
                        roleLabel = roleLabel,
                        totalDistance = totalDistance,
                        totalClimb = totalClimb,
                        activities = activities,
                    )
                }
                item {
                    ProfileQuickActions(nav, isModerator, isAdmin, role)
                }
                stats?.let { s ->
                    item {
                        ProfileStatsRow(s)
                    }
                }
                // The spinner replaces the list only during the first load or a reset. Appended
                // pages use the sentinel spinner at the end of the list instead.
                if (loading) {
                    item {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = c.primary)
                        }
                    }
                } else if (activities.isNotEmpty()) {
                    item {
                        ProfileActivitiesHeader(c, filtered)
                    }
                    if (presentSports.isNotEmpty()) {
                        item {
                            ProfileSportFilter(presentSports, selectedSport) { selectedSport = it }
                        }
                    }
                    // LazyColumn rejects duplicate keys, so activity ids must stay unique across
                    // all pages that have been appended.
                    items(filtered, key = { it.id }) { activity ->
                        ProfileActivityItem(activity, nav)
                    }
                    // Paging happens only while no sport filter is set. This is because the filter
                    // can hide every newly loaded item, and the sentinel would have nothing to
                    // scroll past.
                    if (hasMore && selectedSport == null) {
                        item {
                            // Reaching the end of the list fetches the next page
                            LaunchedEffect(offset) { loadPage(false) }
                            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(color = c.primary)
                            }
                        }
                    }
                } else if (!loading) {
                    // This is reached only after loading has finished with no activities at all.
                    item {
                        ProfileEmptyState(c)
                    }
                }
                item {
                    ProfileSettingsSection(c, scope)
                }
                item {
                    ProfileFooter()
                }
            }
        }
    }
}

@Composable
internal fun ProfileMiniStat(value: String, label: String, modifier: Modifier = Modifier) {
    val c = Theme.colors
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Tabular figures give every digit the same width, so values line up between the stats.
        Text(value, color = c.textPrimary,
            style = AppType.headline.copy(fontFeatureSettings = "tnum"),
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(label.uppercase(), color = c.textTertiary,
            style = AppType.caption.copy(fontWeight = FontWeight.SemiBold, letterSpacing = 0.4.sp, fontSize = 10.sp))
    }
}

@Composable
internal fun ProfileActionTile(label: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = Theme.colors
    // Clipping comes before clickable, so the press ripple stays inside the rounded chip shape.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(c.surface)
            .border(1.dp, c.stroke, RoundedCornerShape(Theme.Radius.chip))
            .clickable { onClick() }
            .padding(horizontal = 4.dp, vertical = Theme.Space.sm),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(
            modifier = Modifier.size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(c.primary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            androidx.compose.material3.Icon(
                icon, label, tint = c.primary, modifier = Modifier.size(20.dp),
            )
        }
        Text(label, color = c.textPrimary, style = AppType.caption.copy(fontWeight = FontWeight.SemiBold, fontSize = 11.sp),
            textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}
