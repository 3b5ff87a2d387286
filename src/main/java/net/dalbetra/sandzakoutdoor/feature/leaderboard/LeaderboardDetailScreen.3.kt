package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.RouteSegment
import net.dalbetra.sandzakoutdoor.ui.directionIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// A single route segment row: direction icon, name, distance and elevation,
// and the personal record when there is one.
@Composable
private fun RouteSegmentRow(segment: RouteSegment, onClick: () -> Unit) {
    val c = Theme.colors
    // Clip comes before background and clickable so the fill and the touch ripple follow the
    // rounded corners. Padding comes after clickable, so the padded area is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(c.surfaceHi)
            .clickable(onClick = onClick)
            .padding(Theme.Space.md),
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null content description, screen readers skip the icon.
        Icon(
            directionIcon(segment.direction),
            null,
            Modifier.size(20.dp),
            tint = c.textSecondary,
        )
        // Weight makes this column take the width left over, so a long name is cut to one line
        // instead of pushing the record text off the row.
        Column(Modifier.weight(1f)) {
            Text(
                segment.name,
                color = c.textPrimary,
                style = AppType.body,
                maxLines = 1,
            )
            Text(
                "${Fmt.distance(segment.distanceM)} · ${Fmt.elevation(segment.elevGainM)} m",
                color = c.textTertiary,
                style = AppType.caption,
            )
        }
        // The record text appears only when myBestS is non-null, so segments without a recorded
        // time show none.
        segment.myBestS?.let {
            Text(
                "PR ${Fmt.duration(it)}",
                color = c.accent,
                style = AppType.caption,
            )
        }
    }
}
