package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.dalbetra.sandzakoutdoor.data.EffortRow

// Item content for the effort list; marks the rows of the king and queen users.
fun leaderboardDetailItemContent(
    items: List<EffortRow>,
    kingUsername: String?,
    queenUsername: String?,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val row = items[index]
    EffortRowItem(
        row,
        row.username == kingUsername,
        row.username == queenUsername,
    )
}
