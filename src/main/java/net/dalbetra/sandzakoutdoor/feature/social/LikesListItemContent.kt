package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.data.KudosReceivedItem

// Item content of the likes list: one kudos row per index.
class LikesListItemContent(
    private val items: List<KudosReceivedItem>,
    private val nav: NavController,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must be below items.size, or items[index] throws; the item count should come from
        // this same list.
        KudosRow(nav, items[index])
    }
}
