/*
 * Builds the top header row of the home list: the user's avatar on the left, a centered brand
 * lockup, and message and notification buttons on the right. It reads the user brief, avatar URL
 * and unread count from state objects passed in by the caller, so a change to any of them
 * recomposes the row. Every tap is routed through the shared NavController.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.UserBrief
import net.dalbetra.sandzakoutdoor.ui.AppIcons
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.ui.BrandLockup
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** The avatar + brand + message/bell header row. */
class HomeHeaderItem(
    private val me: State<UserBrief?>,
    private val nav: NavController,
    private val myAvatar: MutableState<String?>,
    private val unread: MutableState<Int>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The top inset is lg plus xs, so the header sits slightly lower than its horizontal
        // inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Theme.Space.lg)
                .padding(top = Theme.Space.lg + Theme.Space.xs),
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val myAvatarUrl = myAvatar.value
            // Falls back to "?" while no user is loaded, so Avatar always receives a non-null
            // name.
            val myName = me.value?.displayName ?: "?"
            // The lambda is keyed on me and nav and reads me.value only when tapped, so it picks
            // up later user updates without being rebuilt.
            val openProfile = remember(me, nav) {
                {
                    // When the user or the username is null, the tap does nothing.
                    me.value?.username?.let { nav.navigate(Routes.socialHub(it)) }
                    // Makes the lambda return Unit as clickable expects, instead of the nullable
                    // result of let.
                    Unit
                }
            }
            // Clipping to a circle before clickable keeps the tap ripple inside the 40 dp avatar.
            // The size matches the one passed to Avatar.
            Box(
                modifier = Modifier.size(40.dp).clip(CircleShape).clickable(onClick = openProfile),
                contentAlignment = Alignment.Center,
            ) {
                Avatar(imageUrl = myAvatarUrl, name = myName, size = 40)
            }
            // The two equal-weight spacers share the leftover width, which places the brand
            // between the avatar and the buttons.
            Spacer(Modifier.weight(1f))
            BrandLockup()
            Spacer(Modifier.weight(1f))
            val openMessages = remember(nav) { { nav.navigate("messages") } }
            HeaderIconButton(
                icon = AppIcons.chat,
                contentDescription = stringResource(R.string.home_messages),
                onClick = openMessages,
            )
            val openNotifications = remember(nav) { { nav.navigate("notifications") } }
            // Reading unread.value here makes the row recompose whenever the count changes.
            HeaderIconButton(
                icon = Icons.Filled.Notifications,
                contentDescription = stringResource(R.string.home_notifications),
                badge = unread.value,
                onClick = openNotifications,
            )
        }
    }
}
