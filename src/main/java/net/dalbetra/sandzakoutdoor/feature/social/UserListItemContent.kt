/*
 * Renders one row of a lazy user list: the holder maps an index into items and draws a
 * FollowableUserRow. That row shows the avatar, display name and @username, and opens the profile
 * on tap. Each row keeps local busy and following states. The follow button passes both, with the
 * username, to a FollowToggleAction run in a coroutine, and the button's label, colour and enabled
 * flag are read back from those states.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.data.UserListItem

// Item content of the user list: one followable user row per index.
class UserListItemContent(
    private val items: List<UserListItem>,
    private val nav: NavController,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        FollowableUserRow(nav, items[index])
    }
}

/** A user: tap opens the profile; a follow toggle unless it is the viewer. */
@Composable
internal fun FollowableUserRow(nav: NavController, item: UserListItem) {
    val c = Theme.colors
    val scope = rememberCoroutineScope()
    // Both states are keyed on username: a row reused for another user starts fresh, but a changed
    // isFollowing for the same username does not reseed following.
    val busy = remember(item.username) { mutableStateOf(false) }
    val following = remember(item.username) { mutableStateOf(item.isFollowing) }
    // clickable sits before padding, so the vertical padding is part of the tap area; the follow
    // button consumes its own clicks, so pressing it does not also open the profile.
    Row(
        Modifier.fillMaxWidth().clickable { nav.navigate(Routes.user(item.username)) }.padding(vertical = Theme.Space.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
    ) {
        Avatar(item.avatarUrl, item.displayName)
        Column(Modifier.weight(1f)) {
            Text(item.displayName, style = AppType.headline, color = c.textPrimary)
            Text("@${item.username}", style = AppType.caption, color = c.textTertiary)
        }
        if (!item.isMe) {
            // The button is disabled while busy is true; the coroutine runs in the row's
            // composition scope and is cancelled if the row leaves composition.
            TextButton(onClick = { scope.launch { FollowToggleAction(busy, item.username, following)() } }, enabled = !busy.value) {
                Text(
                    stringResource(if (following.value) R.string.user_following_label else R.string.user_follow),
                    color = if (following.value) c.textSecondary else c.accent,
                    style = AppType.headline,
                )
            }
        }
    }
}
