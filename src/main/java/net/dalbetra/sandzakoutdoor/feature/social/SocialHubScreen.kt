/*
 * Builds the viewer's social hub as one lazy list whose content depends on an integer mode. Mode 0
 * is the hub, 1 is the follower and following lists, and any other value is the activity list with
 * sport tabs. The profile, received kudos and conversations load once per username. The lists for
 * modes 1 and 2 load each time that mode is entered. Hub tiles switch the mode, back returns to 0,
 * and a separate flag opens the about sheet. userSection, HubTile and EmptyLine are the shared
 * pieces, and EmptyLine is also used by the follow list screen.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Conversation
import net.dalbetra.sandzakoutdoor.data.KudosReceivedItem
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.data.UserListItem
import net.dalbetra.sandzakoutdoor.data.UserProfile
import net.dalbetra.sandzakoutdoor.ui.AppCard
import net.dalbetra.sandzakoutdoor.ui.BrandLockup
import net.dalbetra.sandzakoutdoor.ui.OverlineLabel
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * The viewer's social hub: their card, friends and activities (each a mode of the screen), the
 * messages and the kudos they received. The brand in the top bar opens the about sheet.
 */
@Composable
fun SocialHubScreen(nav: NavController, username: String) {
    val c = Theme.colors
    // 0 shows the hub, 1 the friends lists and 2 the activities. The list treats every other value
    // like 2, but only 1 and 2 trigger a load.
    val mode = remember { mutableStateOf(0) }
    val showAbout = remember { mutableStateOf(false) }
    val profile = remember { mutableStateOf<UserProfile?>(null) }
    val likes = remember { mutableStateOf<List<KudosReceivedItem>>(emptyList()) }
    val conversations = remember { mutableStateOf<List<Conversation>>(emptyList()) }
    val followers = remember { mutableStateOf<List<UserListItem>>(emptyList()) }
    val following = remember { mutableStateOf<List<UserListItem>>(emptyList()) }
    val activities = remember { mutableStateOf<List<Activity>>(emptyList()) }
    // Null means all sports. Otherwise only activities whose sport string equals this sport's raw
    // value are listed.
    val sport = remember { mutableStateOf<Sport?>(null) }

    // The three calls run one after another, and each failure is caught on its own. A missing
    // profile just drops the profile card, and a failed list shows as empty.
    LaunchedEffect(username) {
        profile.value = runCatching { ApiClient.repo.getUser(username) }.getOrNull()
        likes.value = runCatching { ApiClient.repo.kudosReceived() }.getOrDefault(emptyList())
        conversations.value = runCatching { ApiClient.repo.conversations() }.getOrDefault(emptyList())
    }
    // Keyed on the mode, so entering a mode reloads its lists every time. The previous contents
    // stay on screen until the new ones arrive, and mode 0 loads nothing here.
    LaunchedEffect(mode.value) {
        when (mode.value) {
            1 -> {
                followers.value = runCatching { ApiClient.repo.followers(username) }.getOrDefault(emptyList())
                following.value = runCatching { ApiClient.repo.following(username) }.getOrDefault(emptyList())
            }
            2 -> activities.value = runCatching { ApiClient.repo.userActivities(username) }.getOrDefault(emptyList())
        }
    }
    // Back from a mode returns to the hub, as the top bar's back does.
    BackHandler(mode.value != 0) { mode.value = 0 }

    Scaffold(topBar = { SocialHubTopBar(c, mode, showAbout, nav) }, containerColor = c.bg) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad).padding(horizontal = Theme.Space.lg),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
        ) {
            when (mode.value) {
                0 -> {
                    item {
                        Column(Modifier.padding(top = Theme.Space.md)) {
                            Text(stringResource(R.string.social_hub_title), style = AppType.title, color = c.textPrimary)
                            Text(stringResource(R.string.social_tagline), style = AppType.body, color = c.textSecondary)
                        }
                    }
                    // Added only once the profile has loaded.
                    profile.value?.let { p -> item { UserProfileItem(p, nav)(this) } }
                    item { OverlineLabel(stringResource(R.string.social_your_activity)) }
                    item {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
                            HubTile(stringResource(R.string.social_friends), Modifier.weight(1f)) { mode.value = 1 }
                            HubTile(stringResource(R.string.user_stat_activities), Modifier.weight(1f)) { mode.value = 2 }
                        }
                    }
                    item {
                        // Sums the unread counts over all conversations: with 2 and 3 unread the
                        // subtitle reads "…: 5". With no conversations it shows the no-messages
                        // text instead of 0.
                        val unread = conversations.value.sumOf { it.unread }
                        HubTile(
                            stringResource(R.string.messages_title),
                            Modifier.fillMaxWidth(),
                            if (conversations.value.isEmpty()) stringResource(R.string.social_no_messages)
                            else "${stringResource(R.string.social_unread)}: $unread",
                        ) { nav.navigate("messages") }
                    }
                    item { OverlineLabel(stringResource(R.string.social_tab_likes)) }
                    // With no kudos the empty line shows, and items() below gets a count of zero.
                    if (likes.value.isEmpty()) item { EmptyLine(stringResource(R.string.social_empty_likes)) }
                    val likesContent = LikesListItemContent(likes.value, nav)
                    items(likes.value.size) { i -> with(likesContent) { invoke(i) } }
                }
                1 -> {
                    userSection(R.string.user_stat_followers, R.string.social_empty_followers, followers.value, nav)
                    userSection(R.string.user_stat_following, R.string.social_empty_following, following.value, nav)
                }
                else -> {
                    // Lists the sports, in enum order, that occur at least once in the loaded
                    // activities, so the tabs offer only sports with something to show.
                    val present = Sport.entries.filter { s -> activities.value.any { it.sport == s.raw } }
                    val shown = activities.value.filter { sport.value == null || it.sport == sport.value!!.raw }
                    // With no activities at all there are no tabs, only the empty line. The tabs
                    // show whenever some activities exist, even if the chosen sport filters every
                    // one out.
                    if (activities.value.isEmpty()) item { EmptyLine(stringResource(R.string.social_empty_activities)) }
                    else item { ActivitiesSportTabs(present, sport.value) { sport.value = it }(this) }
                    val rows = ActivityItemContent(shown, nav)
                    // Keyed by activity id, so each row stays tied to its activity when the sport
                    // filter removes rows around it.
                    items(shown.size, key = { shown[it].id }) { i -> rows(this, i) }
                }
            }
        }
    }
    if (showAbout.value) {
        ModalBottomSheet(onDismissRequest = { showAbout.value = false }, containerColor = c.bg) {
            Column(Modifier.fillMaxWidth().padding(Theme.Space.lg), verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                BrandLockup()
                Text(stringResource(R.string.about_desc), style = AppType.body, color = c.textPrimary)
                val ctx = LocalContext.current
                // remember sits inside the if block, so the version is read each time the sheet
                // opens and forgotten when it closes.
                val version = remember { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }
                Text("${stringResource(R.string.about_version)} $version", style = AppType.caption, color = c.textSecondary)
            }
        }
    }
}

/** A labelled list of users, or its empty line. */
private fun LazyListScope.userSection(title: Int, empty: Int, users: List<UserListItem>, nav: NavController) {
    item { OverlineLabel(stringResource(title)) }
    if (users.isEmpty()) item { EmptyLine(stringResource(empty)) }
    // Called twice in mode 1, once per direction. Each call adds its own title, rows and empty
    // line to the same list.
    val rows = UserListItemContent(users, nav)
    items(users.size, key = UserListKeyOf({ it.username }, users)) { i -> with(rows) { invoke(i) } }
}

@Composable
private fun HubTile(title: String, modifier: Modifier, subtitle: String? = null, onClick: () -> Unit) {
    // The whole card takes the click, subtitle included. The caller's modifier (weight or full
    // width) is applied before clickable.
    AppCard(modifier.clickable(onClick = onClick)) {
        Column {
            Text(title, style = AppType.headline, color = Theme.colors.textPrimary)
            subtitle?.let { Text(it, style = AppType.caption, color = Theme.colors.textSecondary) }
        }
    }
}

@Composable
internal fun EmptyLine(text: String) {
    // Tertiary-colour text with vertical padding, shown wherever a list section has nothing to
    // show.
    Text(text, style = AppType.body, color = Theme.colors.textTertiary, modifier = Modifier.padding(vertical = Theme.Space.md))
}
