package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import net.dalbetra.sandzakoutdoor.data.UserProfile
import net.dalbetra.sandzakoutdoor.ui.AppCard

/**
 * Draws one user's profile as a full-width card, handing the stored navigation controller to the
 * card content.
 */
private class UserProfileItem(private val profile: UserProfile, private val nav: NavController) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        AppCard(Modifier.fillMaxWidth()) { UserProfileCardContent(profile, nav) }
    }
}
