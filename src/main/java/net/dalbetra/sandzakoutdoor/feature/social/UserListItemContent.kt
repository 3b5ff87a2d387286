package net.dalbetra.sandzakoutdoor.feature.social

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
        // index must be below items.size, or items[index] throws; the item count should come from
        // this same list.
        FollowableUserRow(nav, items[index])
    }
}
