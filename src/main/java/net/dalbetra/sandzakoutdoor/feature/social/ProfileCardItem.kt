/*
 * Builds the profile header card shown as a lazy list item. It shows identity and counts and, for
 * an admin or moderator viewing another user, ban buttons. The outer item only wraps the private
 * content in a full-width AppCard and forwards every argument. Ban and unban buttons launch
 * banUser or unbanUser in the given scope. Those functions share busy, profileState and activities
 * with the screen, so the busy flag disables every button while a request runs.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.UserProfile
import net.dalbetra.sandzakoutdoor.ui.AppCard
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun LazyItemScope.ProfileCardItem(
    profile: UserProfile,
    colors: AppColors,
    scope: CoroutineScope,
    username: String,
    busy: MutableState<Boolean>,
    profileState: MutableState<UserProfile?>,
    activities: MutableState<List<Activity>>,
    nav: NavController,
) {
    AppCard(Modifier.fillMaxWidth()) {
        // profile is the value drawn here, while profileState is the holder passed on to the ban
        // actions.
        ProfileCardContent(profile, colors, scope, username, busy, profileState, activities, nav)
    }
}

/**
 * Avatar, name, @username and bio; the activity, follower and following counts (the last two open
 * the lists); a banned badge; and, for an admin or moderator looking at someone else, the ban
 * controls.
 */
@Composable
private fun ProfileCardContent(
    profile: UserProfile,
    colors: AppColors,
    scope: CoroutineScope,
    username: String,
    busy: MutableState<Boolean>,
    profileState: MutableState<UserProfile?>,
    activities: MutableState<List<Activity>>,
    nav: NavController,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Avatar(profile.avatarUrl, profile.displayName, 96)
        Text(profile.displayName, style = AppType.title, color = colors.textPrimary, modifier = Modifier.padding(top = 10.dp))
        Text("@${profile.username}", style = AppType.body, color = colors.textTertiary)
        // The bio line is left out entirely when bio is null.
        profile.bio?.let {
            Text(it, style = AppType.body, color = colors.textSecondary, modifier = Modifier.padding(top = 10.dp))
        }
        if (profile.banned) {
            Text(stringResource(R.string.user_banned), style = AppType.caption, color = colors.danger, modifier = Modifier.padding(top = 8.dp))
        }
        Row(Modifier.fillMaxWidth().padding(top = Theme.Space.md), horizontalArrangement = Arrangement.SpaceAround) {
            StatItem(profile.activities.toString(), stringResource(R.string.user_stat_activities))
            // The boolean picks the list: true opens followers and false opens following. Both use
            // the shown profile's username, not the username argument.
            StatItem(profile.followers.toString(), stringResource(R.string.user_stat_followers), onClick = { nav.navigate(Routes.followList(profile.username, true)) })
            StatItem(profile.following.toString(), stringResource(R.string.user_stat_following), onClick = { nav.navigate(Routes.followList(profile.username, false)) })
        }
        // Both conditions must hold. For example, a moderator viewing their own profile (isMe
        // true) sees no ban controls.
        if ((profile.viewerIsAdmin || profile.viewerIsModerator) && !profile.isMe) {
            // 0 days is a permanent ban.
            val actions = if (profile.banned) {
                // A banned user gets a single unban button instead of the three ban choices.
                listOf(R.string.user_unban to suspend { unbanUser(scope, username, busy, profileState, activities) })
            } else {
                // Each (days, label) pair becomes a (label, suspend action) pair. For example, 7
                // pairs with user_ban_7_days and calls banUser with days = 7.
                listOf(1 to R.string.user_ban_1_day, 7 to R.string.user_ban_7_days, 0 to R.string.user_ban_permanent)
                    .map { (days, label) -> label to suspend { banUser(scope, username, days, busy, profileState, activities) } }
            }
            Row(Modifier.fillMaxWidth().padding(top = Theme.Space.md), horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                // The action is suspend, so onClick launches it in scope. Reading busy.value here
                // recomposes the buttons and disables them all while busy is true. weight(1f)
                // gives each button an equal share of the row.
                actions.forEach { (label, action) ->
                    TextButton(onClick = { scope.launch { action() } }, enabled = !busy.value, modifier = Modifier.weight(1f)) {
                        Text(stringResource(label), color = colors.danger, style = AppType.caption)
                    }
                }
            }
        }
    }
}
