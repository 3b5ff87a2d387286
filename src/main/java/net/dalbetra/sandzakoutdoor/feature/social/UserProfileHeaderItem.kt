/*
 * Renders a profile header as a column of tappable chips: one toggles mute for this user, and a
 * second, shown only when the profile reports hidden rides, asks the API to unhide them. Both
 * chips read the shared busy flag, so neither accepts taps while a request is running. The
 * caller-owned profile and activity states are passed into toggleMute and load, so whatever they
 * write drives the next composition.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.UserProfile
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** Mute/unmute + unhide-rides controls. */
internal class UserProfileHeaderItem(
    private val colors: AppColors, private val scope: CoroutineScope,
    private val profile: UserProfile, private val username: String,
    private val busy: MutableState<Boolean>,
    private val profileState: MutableState<UserProfile?>,
    private val activitiesState: MutableState<List<Activity>>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope): Unit = with(item) {
        Column(
            verticalArrangement = Arrangement.spacedBy(
                Theme.Space.sm),
            horizontalAlignment = Alignment.Start) {
            // Keyed on profile, so a new profile object after a reload rebuilds the callback with
            // the current mute state; the coroutine runs on the supplied scope.
            val onToggleMute: () -> Unit = remember(scope, profile, username) {
                { scope.launch { toggleMute(busy, profile, username, scope, profileState, activitiesState) } }
            }
            // Reading busy.value here makes this chip recompose when the flag flips, which
            // re-evaluates whether the click is enabled.
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(Theme.Radius.chip))
                    .background(colors.surfaceHi)
                    .clickable(enabled = !busy.value, onClick = onToggleMute)
                    .padding(vertical = Theme.Space.lg),
                contentAlignment = Alignment.Center,
            ) {
                // The label follows the current state: a muted profile shows the unmute text, an
                // unmuted one the mute text.
                Text(
                    text = stringResource(
                        if (profile.isMuted) R.string.user_unmute else R.string.user_mute),
                    color = colors.textPrimary,
                    style = AppType.headline,
                )
            }
            // A count of zero, or below zero, leaves the unhide chip out entirely.
            if (profile.hiddenCount > 0) {
                // Keyed only on scope and username, because this body reads no profile fields.
                val unhide: () -> Unit = remember(scope, username) {
                    { scope.launch {
                        busy.value = true
                        // runCatching drops any failure, so busy is cleared and the reload runs
                        // whether or not the call succeeded.
                        runCatching { ApiClient.repo.unhideUserActivities(username) }
                        busy.value = false
                        // load receives the same profile and activity states, so the reloaded data
                        // decides whether this chip still appears.
                        load(scope, username, profileState, activitiesState)
                    } }
                }
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(Theme.Radius.chip))
                        .background(colors.surfaceHi)
                        .clickable(enabled = !busy.value, onClick = unhide)
                        .padding(vertical = Theme.Space.lg),
                    contentAlignment = Alignment.Center,
                ) {
                    // hiddenCount fills the string's format argument, so 3 hidden rides shows 3 in
                    // the label.
                    Text(
                        text = stringResource(R.string.user_unhide_rides, profile.hiddenCount),
                        color = colors.textPrimary,
                        style = AppType.headline,
                    )
                }
            }
        }
    }
}
