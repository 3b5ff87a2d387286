/*
 * Renders a user's summary card as a lazy-list item. UserProfileItem holds a profile and a
 * NavController, and calling it wraps UserProfileCardContent in a full-width AppCard. The header
 * row navigates to the user's page. The stats row shows three counts, and the follower and
 * following counts open follow lists.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import net.dalbetra.sandzakoutdoor.data.UserProfile
import net.dalbetra.sandzakoutdoor.ui.AppCard

internal class UserProfileItem(private val profile: UserProfile, private val nav: NavController) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The card content only reads profile and nav, so the whole card reflects the profile
        // passed at construction.
        AppCard(Modifier.fillMaxWidth()) { UserProfileCardContent(profile, nav) }
    }
}

/** The viewer's own card on the hub: avatar, name, @username, counts; tap opens the profile. */
@Composable
private fun UserProfileCardContent(profile: UserProfile, nav: NavController) {
    val c = Theme.colors
    Column {
        Row(
            Modifier.fillMaxWidth().clickable { nav.navigate(Routes.user(profile.username)) },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
        ) {
            Avatar(profile.avatarUrl, profile.displayName, 56)
            // weight(1f) gives the name column whatever width is left after the 56 avatar and the
            // md spacing.
            Column(Modifier.weight(1f)) {
                Text(profile.displayName, style = AppType.headline, color = c.textPrimary)
                Text("@${profile.username}", style = AppType.caption, color = c.textTertiary)
            }
        }
        // SpaceAround spreads the three stats evenly, and the top padding separates them from the
        // header row.
        Row(Modifier.fillMaxWidth().padding(top = Theme.Space.md), horizontalArrangement = Arrangement.SpaceAround) {
            // The activity count passes no onClick, unlike the two counts below it.
            StatItem(profile.activities.toString(), stringResource(R.string.user_stat_activities))
            // The boolean picks the list: true for followers here, false for following on the next
            // line, both for the same username.
            StatItem(profile.followers.toString(), stringResource(R.string.user_stat_followers), onClick = { nav.navigate(Routes.followList(profile.username, true)) })
            StatItem(profile.following.toString(), stringResource(R.string.user_stat_following), onClick = { nav.navigate(Routes.followList(profile.username, false)) })
        }
    }
}
