package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.UserProfile
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * The Follow + Message row on another user's profile. The Follow control
 * shows a progress indicator while an account action runs and reloads the
 * profile afterwards; Message opens the conversation with that user.
 */
@Composable
internal fun UserProfileButtonsItem(
    profile: UserProfile,
    colors: AppColors,
    scope: CoroutineScope,
    username: String,
    nav: NavController,
    busy: MutableState<Boolean>,
    profileState: MutableState<UserProfile?>,
    activitiesState: MutableState<List<Activity>>,
) {
    // Both buttons take weight 1f, so they split the row equally, with Theme.Space.sm between
    // them.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Follow — accent-filled until the user is followed, then a neutral
        // "Following" chip. The profile is reloaded after every account
        // action so the label always reflects the server state.
        val followBg = if (profile.isFollowing) colors.surfaceHi else colors.accent
        // Shared by the label and the spinner, so either stays readable on both the accent and
        // neutral backgrounds.
        val followFg = if (profile.isFollowing) colors.textPrimary else colors.onAccent
        // Resolved during composition, because stringResource is composable and cannot be called
        // from the click lambda.
        val followLabel = stringResource(
            if (profile.isFollowing) R.string.user_following_label else R.string.user_follow,
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(Theme.Radius.chip))
                .background(followBg)
                .clickable(enabled = !busy.value) {
                    // The click is disabled while busy.value is true, and the flag is set only
                    // once the coroutine starts.
                    // Follows or unfollows by the shown state, then reloads the profile.
                    scope.launch { toggleFollow(busy, profile, username, scope, profileState, activitiesState) }
                }
                .padding(vertical = Theme.Space.lg),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner replaces the label only while busy.value is true.
            if (busy.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp), color = followFg, strokeWidth = 2.dp,
                )
            } else {
                Text(
                    followLabel,
                    color = followFg,
                    style = AppType.headline,
                )
            }
        }
        // Message — opens the conversation with this user.
        Box(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(Theme.Radius.chip))
                .background(colors.surfaceHi)
                .clickable(
                    onClick = {
                        nav.navigate(Routes.conversation(profile.username, profile.displayName))
                    },
                )
                .padding(vertical = Theme.Space.lg),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                stringResource(R.string.user_message),
                color = colors.textPrimary,
                style = AppType.headline,
            )
        }
    }
}
