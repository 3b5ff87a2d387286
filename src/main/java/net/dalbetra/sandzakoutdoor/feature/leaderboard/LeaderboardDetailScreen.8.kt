package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.EffortRow
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.ui.theme.color

private val Gold = color(0xF2C14E)
private val Silver = color(0xC3CBD1)
private val Bronze = color(0xCD7F46)
private val RoseQueen = color(0xE879A6)

@Composable
private fun CrownBadge(isQueenCrown: Boolean) {
    // The same flag picks both the tint and the spoken description, so the two always agree.
    val color = if (isQueenCrown) RoseQueen else Gold
    Icon(
        imageVector = Icons.Filled.EmojiEvents, // trophy icon used as the crown
        contentDescription = stringResource(if (isQueenCrown) R.string.leader_queen else R.string.leader_king),
        modifier = Modifier
            .size(16.dp)
            .shadow(elevation = 0.dp),
        tint = color
    )
}

/**
 * Only ranks 1 to 3 get podium colours; every other rank, including zero or negative values,
 * shares the fallback colour.
 */
private fun rankColor(rank: Int): Color = when (rank) {
    1    -> Gold
    2    -> Silver
    3    -> Bronze
    else -> Color(0xFF9BB0A4)
}

private fun detailLine(context: Context, r: EffortRow): String = buildList {
    add(Fmt.date(r.startedAt))
    // A single attempt adds no count, so the line only mentions attempts when there were two or
    // more.
    if (r.attempts > 1) add(context.getString(R.string.leader_attempts_count, r.attempts))
    // Rows without an average heart rate simply omit this part rather than showing a placeholder.
    r.avgHr?.let { add(context.getString(R.string.leader_bpm, it)) }
}.joinToString(" · ")
