/*
 * Wraps the profile header content in a full-width AppCard so it can sit as one item of a lazy
 * list, and passes every argument through unchanged.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.UserBrief
import net.dalbetra.sandzakoutdoor.ui.AppCard
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun LazyItemScope.profileHeaderCard(
    c: AppColors,
    avatarUrl: MutableState<String?>,
    user: State<UserBrief?>,
    roleLabel: String,
    totalDistance: Double,
    totalClimb: Double,
    activities: MutableState<List<Activity>>,
) {
    AppCard(Modifier.fillMaxWidth()) {
        // The states are forwarded as holders and are not read here, so this card never reads
        // their values itself.
        ProfileHeaderContent(c, avatarUrl, user, roleLabel, totalDistance, totalClimb, activities)
    }
}
