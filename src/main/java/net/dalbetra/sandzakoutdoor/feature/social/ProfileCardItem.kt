package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.UserProfile
import net.dalbetra.sandzakoutdoor.ui.AppCard
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

/**
 * The card draws the unwrapped profile but also passes its holder down, so the content can replace
 * the profile after an action.
 */
@Composable
private fun LazyItemScope.ProfileCardItem(
    profile: UserProfile,
    colors: AppColors,
    scope: CoroutineScope,
    username: String,
    busy: MutableState<Boolean>,
    profileState: MutableState<UserProfile?>,
    activities: MutableState<List<Activity>>,
) {
    AppCard(Modifier.fillMaxWidth()) {
        ProfileCardContent(profile, colors, scope, username, busy, profileState, activities)
    }
}
