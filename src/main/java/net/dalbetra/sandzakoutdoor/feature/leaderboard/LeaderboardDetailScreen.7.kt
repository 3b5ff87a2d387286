package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.EffortRow
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.ui.BikeTypeTag
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import net.dalbetra.sandzakoutdoor.ui.theme.color

private val Gold = color(0xF2C14E)
private val RoseQueen = color(0xE879A6)  // a warm rose for the Queen of the Hill

@Composable
internal fun EffortRowItem(row: EffortRow, isKing: Boolean, isQueen: Boolean) {
    val c = Theme.colors
    val ctx = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(c.surface)
            .padding(Theme.Space.md),
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rank badge.
        val rankColor = rankColor(row.rank)
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(rankColor.copy(alpha = 0.20f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(row.rank.toString(), style = AppType.headline, color = rankColor)
        }

        // Weight 1 gives the name column all the leftover width, which keeps the time column
        // pinned to the end.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    row.displayName,
                    style = AppType.headline,
                    color = c.textPrimary,
                )
                // The king check comes first, so a row flagged as both shows only the king crown.
                // Rows flagged as neither get no badge.
                when {
                    isKing -> CrownBadge(false)
                    isQueen -> CrownBadge(true)
                }
            }
            // King / queen rows show their title; every other row the detail line.
            when {
                isKing -> Text(stringResource(R.string.leader_king_of_hill), style = AppType.caption, color = Gold)
                isQueen -> Text(stringResource(R.string.leader_queen_of_hill), style = AppType.caption, color = RoseQueen)
                else -> Text(detailLine(ctx, row), style = AppType.caption, color = c.textTertiary)
            }
        }

        // Time + bike type.
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // The "tnum" OpenType feature gives every digit the same width, so times in stacked
            // rows line up and do not shift as digits change.
            Text(Fmt.duration(row.elapsedS), style = AppType.stat.copy(fontSize = AppType.headline.fontSize, fontFeatureSettings = "tnum"), color = c.textPrimary)
            BikeTypeTag(row.bikeType)
        }
    }
}
