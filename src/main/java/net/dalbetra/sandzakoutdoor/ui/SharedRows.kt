/*
 * Profile activity rows and sport filter chips built with Compose. ProfileActivityRow shows a
 * sport badge, the title and date on one line, and distance, moving time and elevation gain below,
 * all taken from Fmt. SportTabs puts an "all" chip ahead of one chip per sport and reports the
 * chosen sport, or null for all, through onSelect.
 */
package net.dalbetra.sandzakoutdoor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** Red s aktivnošću na profilu: ikona sporta, naslov, datum i statistike. */
@Composable
fun ProfileActivityRow(activity: Activity, onClick: () -> Unit) {
    val c = Theme.colors
    // Clip comes before background and clickable so the fill and the press ripple keep the rounded
    // chip shape; padding comes last, so the whole padded area takes taps.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(c.surface)
            .border(1.dp, c.stroke, RoundedCornerShape(Theme.Radius.chip))
            .clickable(onClick = onClick)
            .padding(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
    ) {
        // The badge uses the sport colour at 12% alpha as its fill, and the icon uses the same
        // colour at full strength.
        Box(
            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(8.dp))
                .background(Theme.sport(activity.sport).copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                sportIcon(activity.sport), null,
                Modifier.size(18.dp), tint = Theme.sport(activity.sport),
            )
        }
        // Weight 1f gives the text column all the width left after the 36dp badge and the md gaps.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title's weight lets the date keep its natural width, so a long title is
                // ellipsized on a single line instead of pushing the date out.
                Text(
                    activity.title, style = AppType.headline,
                    color = c.textPrimary, maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    Fmt.date(activity.startedAt), style = AppType.caption,
                    color = c.textTertiary,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
                // Number and unit both come from the same metre value, so Fmt chooses the unit
                // that matches the formatted number.
                RowStat(
                    "${Fmt.distance(activity.distanceM)} " +
                        Fmt.distanceUnit(activity.distanceM),
                )
                RowStat(Fmt.duration(activity.movingS))
                // Elevation always gets a plus sign and a fixed metre suffix, unlike distance,
                // whose unit comes from Fmt.
                RowStat("+${Fmt.elevation(activity.elevGainM)} m")
            }
        }
    }
}

@Composable
private fun RowStat(text: String) {
    // The "tnum" feature gives digits equal widths, so the stats line up from row to row.
    Text(
        text, style = AppType.caption.copy(
            fontSize = 12.sp, fontWeight = FontWeight.Medium,
            fontFeatureSettings = "tnum",
        ),
        color = Theme.colors.textSecondary,
    )
}

/** Filter-chipovi po tipu aktivnosti. */
@Composable
fun SportTabs(
    sports: List<Sport>,
    sport: Sport?,
    onSelect: (Sport?) -> Unit,
) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
    ) {
        // The all chip is selected only while sport is null, and tapping it sends null.
        Chip(stringResource(R.string.chip_all), selected = sport == null) {
            onSelect(null)
        }
        // Chips are matched to the selection by equality, so a sport listed twice highlights both
        // chips.
        sports.forEach { s ->
            Chip(
                title = stringResource(s.labelRes),
                selected = sport == s,
                selectedColor = Theme.sport(s.raw),
                icon = sportIcon(s.raw),
            ) { onSelect(s) }
        }
        // The zero-width spacer counts as an extra child, so spacedBy adds one sm gap after the
        // last chip at the end of the scroll.
        Spacer(Modifier.width(0.dp))
    }
}
