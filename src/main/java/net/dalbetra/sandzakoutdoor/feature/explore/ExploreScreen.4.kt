package net.dalbetra.sandzakoutdoor.feature.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.RouteEditHandoff
import net.dalbetra.sandzakoutdoor.data.RouteSummary
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.sportIcon
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** Predaje odabranu rutu za uređivanje i otvara odabir segmenta na ruti ili Board tab. */
private fun onRouteSelected(
    list: List<RouteSummary>,
    nav: NavController,
    routes: MutableState<List<RouteSummary>>,
    segmentOnRoutePicking: MutableState<Boolean>,
    id: String,
    name: String,
) {
    // The passed list is searched first and the routes state only as a fallback. If neither holds
    // the id, no edit handoff is set, but navigation still proceeds with the given id and name.
    val summary = list.find { it.id == id } ?: routes.value.find { it.id == id }
    if (summary != null) RouteEditHandoff.set(summary.id, summary.sport, summary.geom)
    // The picking flag is cleared before navigating, so segment-on-route picking applies to one
    // selection only and later selections open the Board tab.
    if (segmentOnRoutePicking.value) {
        segmentOnRoutePicking.value = false
        nav.navigate(Routes.segmentOnRoute(id, name))
    } else {
        nav.navigate(Routes.board("route", id, name))
    }
}

/** Dugme s ikonom odabranog sporta koje otvara meni za izbor sporta. */
@Composable
private fun SportMenuButton(selected: String, onSelect: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }

    Box {
        Box(
            modifier = Modifier
                .size(width = 48.dp, height = 56.dp)
                .clip(RoundedCornerShape(Theme.Radius.chip))
                .background(Theme.colors.surfaceHi)
                .clickable { open = true },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                sportIcon(selected),
                contentDescription = stringResource(R.string.explore_sport),
                tint = Theme.sport(selected),
                modifier = Modifier.size(22.dp),
            )
        }
        // Both dismissing and choosing an item close the menu. The callback runs before the menu
        // closes.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // There is one item per Sport entry, in declaration order, and each passes its raw
            // value to onSelect.
            Sport.entries.forEach { s ->
                DropdownMenuItem(
                    text = { Text(stringResource(s.labelRes)) },
                    onClick = {
                        onSelect(s.raw)
                        open = false
                    },
                    leadingIcon = { Icon(sportIcon(s.raw), null, tint = Color(s.tint)) },
                )
            }
        }
    }
}
