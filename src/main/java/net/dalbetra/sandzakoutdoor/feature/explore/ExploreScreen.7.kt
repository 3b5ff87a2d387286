package net.dalbetra.sandzakoutdoor.feature.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsBike
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.BikeRouteKind
import net.dalbetra.sandzakoutdoor.ui.sportIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// Bike route filter chip: tapping it opens a dropdown of the bike route kinds.
@Composable
private fun BikeRouteFilterChip(text: String, selected: Boolean, color: Color, onSelect: (BikeRouteKind) -> Unit) {
    // Open state lives only in this chip. It starts closed and resets if the chip leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // A trailing caret marks the chip as a dropdown.
    Box {
        // The Row and the DropdownMenu share one Box so the menu opens anchored to the chip.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(Theme.Radius.pill))
                .background(if (selected) color else Theme.colors.surfaceHi)
                .clickable { expanded = true }
                .padding(horizontal = Theme.Space.md, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tint for the current state so glyph and text stay visible both on the solid-accent
            // selected chip and on the unselected chip (surfaceHi).
            val onAccent = if (selected) Theme.colors.onAccent else Theme.colors.textPrimary
            Icon(sportIcon("mtb"), contentDescription = null, modifier = Modifier.size(13.dp), tint = onAccent)
            Text(text, style = AppType.caption, color = onAccent, maxLines = 1)
            Icon(
                Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = onAccent,
            )
        }
        // A tap outside the menu or a back press closes it without calling onSelect.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Every kind is offered in declaration order, including the one already selected. The
            // chip never changes its own selected flag, so the caller must pass the new state back
            // in.
            BikeRouteKind.entries.forEach { option ->
                DropdownMenuItem(
                    text = { BikeRouteKindLabel(option) },
                    onClick = {
                        onSelect(option)
                        expanded = false
                    },
                )
            }
        }
    }
}

/** Label and icon for a bike-route kind in the filter dropdown. */
@Composable
private fun BikeRouteKindLabel(kind: BikeRouteKind) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // MTB uses the sport glyph; road and gravel use the generic bicycle icon.
        val bikeIcon =
            if (kind == BikeRouteKind.MTB) {
                sportIcon("mtb")
            } else {
                Icons.Filled.DirectionsBike
            }
        // The icon is decorative because the text beside it carries the label.
        Icon(imageVector = bikeIcon, contentDescription = null, modifier = Modifier.size(14.dp))
        Text(
            text =
                when (kind) {
                    BikeRouteKind.ROAD -> stringResource(R.string.bike_filter_road)
                    BikeRouteKind.GRAVEL -> stringResource(R.string.bike_filter_gravel)
                    BikeRouteKind.MTB -> stringResource(R.string.bike_filter_mtb)
                },
            style = AppType.bodyMd,
        )
    }
}
