/*
 * Builds the signed-in user's profile screen from the session user and a paged list of that user's
 * activities. On first entry it loads the first page and then the stats. Separately, each time the
 * username changes it fetches the profile for role and avatar. Totals, the sports present and the
 * sport filter are derived from the loaded list. These feed one LazyColumn: a header, actions,
 * optional stats, activity rows with a paging loader, and logout. loadProfileActivities is the
 * single paging routine, and it mutates the MutableState holders that the screen owns and hands to
 * it.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.data.UserBrief
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.ui.SportTabs
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Screen entry point. All state lives in remembered holders, so it is lost when the screen leaves
 * composition and reloaded on return.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(nav: NavController) {
    val c = Theme.colors
    val session = App.instance.session
    val user = session.user.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Kept as MutableState objects rather than delegates so that loadProfileActivities and the
    // loading row can write them directly.
    val activities = remember { mutableStateOf<List<Activity>>(emptyList()) }
    // Starts true so the spinner shows instead of the empty-state row before the first page
    // arrives.
    val loading = remember { mutableStateOf(true) }
    val selectedSport = remember { mutableStateOf<Sport?>(null) }
    val role = remember { mutableStateOf("user") }
    val avatarUrl = remember { mutableStateOf<String?>(null) }
    val offset = remember { mutableStateOf(0) }
    val hasMore = remember { mutableStateOf(true) }
    var stats by remember { mutableStateOf<MyStats?>(null) }
    // Only the exact strings editor, admin and superadmin count; the default "user" and any
    // unknown role grant neither flag.
    val isModerator = role.value == "editor" || role.value == "admin" || role.value == "superadmin"
    val isAdmin = role.value == "admin" || role.value == "superadmin"

    // Runs once per entry into composition. The stats request starts only after the first page has
    // finished, and a failed stats call leaves stats null so its item is skipped.
    LaunchedEffect(Unit) {
        loadProfileActivities(offset, hasMore, loading, activities, reset = true)
        stats = runCatching { ApiClient.repo.myStats() }.getOrNull()
    }

    // Re-runs whenever the username changes. A null user returns early and keeps the previous role
    // and avatar, while a failed fetch resets them to "user" and null.
    LaunchedEffect(user.value?.username) {
        val username = user.value?.username ?: return@LaunchedEffect
        val profile = runCatching { ApiClient.repo.getUser(username) }.getOrNull()
        role.value = profile?.role ?: "user"
        // A blank URL is turned into null, so Avatar never receives an empty string.
        avatarUrl.value = profile?.avatarUrl?.ifBlank { null }
    }

    // Keeps the order of Sport.entries and lists only sports matching at least one loaded
    // activity's raw value. Activities with an unmatched sport string still appear unfiltered but
    // get no tab.
    val presentSports = remember(activities.value) { Sport.entries.filter { s -> activities.value.any { it.sport == s.raw } } }
    // A null selection means no filter, so the whole loaded list is shown.
    val filtered = remember(activities.value, selectedSport.value) {
        selectedSport.value?.let { s -> activities.value.filter { it.sport == s.raw } } ?: activities.value
    }
    // Totals cover every loaded activity, ignoring the sport filter and any pages not yet fetched.
    val totalDistance = remember(activities.value) { activities.value.sumOf { it.distanceM } }
    val totalClimb = remember(activities.value) { activities.value.sumOf { it.elevGainM } }
    // Any role without a label, including "user", yields an empty string, which the header hides.
    val roleLabel = when (role.value) {
        "superadmin" -> "Superadmin"
        "editor" -> "Editor"
        "admin" -> "Admin"
        else -> ""
    }

    Scaffold(
        topBar = {
            TopAppBar(
                windowInsets = WindowInsets(0, 0, 0, 0),
                title = { profileTitle(c) },
                actions = { profileNavAction(nav, c) },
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
                item { profileHeaderCard(c, avatarUrl, user, roleLabel, totalDistance, totalClimb, activities) }
                item { with(ProfileActionsItem(nav, isModerator, isAdmin, role)) { Content() } }
                // Present only when the stats request succeeded.
                stats?.let { s ->
                    item { with(ProfileStatsItem(s)) { Content() } }
                }
                // While loading, the spinner replaces the whole activity section, but the logout
                // item below still shows.
                if (loading.value) {
                    item {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = c.primary)
                        }
                    }
                } else if (activities.value.isNotEmpty()) {
                    item { ProfileActivitiesHeader(c, filtered) }
                    if (presentSports.isNotEmpty()) {
                        item { SportTabs(presentSports, selectedSport.value) { selectedSport.value = it } }
                    }
                    // Built from the filtered list, so row indices match the keys below.
                    val rows = ProfileActivityItem(filtered, nav)
                    // Keys by id so rows keep their identity when the filter changes or pages are
                    // appended; ids must be unique, because LazyColumn rejects duplicate keys.
                    items(filtered.size, key = { filtered[it].id }) { rows(this, it) }
                    // Paging appends to the unfiltered list, so the loader appears only with no
                    // sport selected and while the last page was full.
                    if (hasMore.value && selectedSport.value == null) {
                        // ProfileLoadingItem returns a function of the item scope, which is
                        // invoked here with this.
                        item { ProfileLoadingItem(offset, hasMore, loading, activities, c)(this) }
                    }
                } else {
                    item { profileNoActivities(c) }
                }
                item { profileLogoutItem(c, scope) }
                // The spacer is passed directly as the item's content lambda.
                item(content = profileListEndSpacer)
            }
        }
    }
}

/**
 * Loads the next page of the viewer's activities ([reset] starts over). Without a reset nothing
 * is fetched once paging has stopped; any error becomes an empty page, which stops paging until
 * the next reset.
 */
internal suspend fun loadProfileActivities(
    offset: MutableState<Int>,
    hasMore: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    activities: MutableState<List<Activity>>,
    reset: Boolean = false,
) {
    // A reset shows the spinner again, but a plain next-page load leaves loading untouched, so the
    // list stays visible while paging.
    if (reset) {
        offset.value = 0
        hasMore.value = true
        loading.value = true
    }
    if (!hasMore.value && !reset) return
    // Fetches 30 items starting after those already counted. For example, with offset 30 a reply
    // of 12 gives 42 items, offset 42 and hasMore false.
    val result = runCatching { ApiClient.repo.listActivities(30, offset.value) }.getOrElse { emptyList() }
    // A reset replaces the list and a next page appends to it, so an empty error page on reset
    // clears the list.
    activities.value = if (reset) result else activities.value + result
    offset.value += result.size
    // A full page of 30 is the only sign that more may follow.
    hasMore.value = result.size == 30
    // Cleared on every path that reaches the fetch, including failures.
    loading.value = false
}

/** The activities caption with how many the filter shows. */
@Composable
private fun ProfileActivitiesHeader(c: AppColors, filtered: List<Activity>) {
    // Counts the filtered list, so it can be smaller than the total in the header. The caption is
    // uppercased with Kotlin's locale-independent uppercase().
    Text("${stringResource(R.string.profile_activities).uppercase()} · ${filtered.size}", color = c.textTertiary, style = AppType.overline)
}

/** Avatar, name, @username and role, over the three totals. */
@Composable
internal fun ProfileHeaderContent(
    c: AppColors,
    avatarUrl: MutableState<String?>,
    user: State<UserBrief?>,
    roleLabel: String,
    totalDistance: Double,
    totalClimb: Double,
    activities: MutableState<List<Activity>>,
) {
    val u = user.value
    // With no session user, this falls back to a string resource and the @username line is
    // omitted.
    val name = u?.displayName ?: stringResource(R.string.profile_user_fallback)
    Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
            Avatar(avatarUrl.value, name, 64)
            Column {
                Text(name, color = c.textPrimary, style = AppType.title)
                u?.let { Text("@${it.username}", color = c.textTertiary, style = AppType.caption) }
                if (roleLabel.isNotBlank()) Text(roleLabel, color = c.accent, style = AppType.overline)
            }
        }
        Row(Modifier.fillMaxWidth()) {
            // Fmt picks the unit from the total itself, while climb is always labelled in metres.
            ProfileMiniStat("${Fmt.distance(totalDistance)} ${Fmt.distanceUnit(totalDistance)}", stringResource(R.string.profile_total), Modifier.weight(1f))
            ProfileMiniStat("${Fmt.elevation(totalClimb)} m", stringResource(R.string.profile_climb), Modifier.weight(1f))
            // Counts only the pages loaded so far, not the filtered subset.
            ProfileMiniStat("${activities.value.size}", stringResource(R.string.profile_activities), Modifier.weight(1f))
        }
    }
}

/**
 * Centred value over an uppercased label. The value stays on one line with ellipsis, and "tnum"
 * gives its digits equal widths so numbers line up across the three columns.
 */
@Composable
internal fun ProfileMiniStat(value: String, label: String, modifier: Modifier = Modifier) {
    val c = Theme.colors
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = c.textPrimary,
            style = AppType.headline.copy(fontFeatureSettings = "tnum"),
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(label.uppercase(), color = c.textTertiary,
            style = AppType.caption.copy(fontWeight = FontWeight.SemiBold, letterSpacing = 0.4.sp, fontSize = 10.sp))
    }
}

/**
 * Rounded, bordered action tile with an icon over a label of up to two lines. Clipping comes
 * before background and clickable so both the fill and the ripple follow the rounded shape.
 * Padding comes after clickable, so the padded area also responds to taps.
 */
@Composable
internal fun ProfileActionTile(label: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = Theme.colors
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
            // Uses the label as the icon's content description, so the tile's text is also what
            // accessibility services announce.
            androidx.compose.material3.Icon(
                icon, label, tint = c.primary, modifier = Modifier.size(20.dp),
            )
        }
        Text(label, color = c.textPrimary, style = AppType.caption.copy(fontWeight = FontWeight.SemiBold, fontSize = 11.sp),
            textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}
