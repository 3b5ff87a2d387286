/*
 * Adds one clickable review card per route summary to a lazy list, with a subtitle of display
 * name, formatted distance and elevation gain; tapping opens that route's board.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.ReviewRouteSummary
import net.dalbetra.sandzakoutdoor.ui.ReviewCard
import net.dalbetra.sandzakoutdoor.ui.Routes

internal fun LazyListScope.reviewRouteList(
    items: List<ReviewRouteSummary>,
    nav: NavController,
) {
    // Keying by id keeps each card matched to its route across list changes; duplicate ids make
    // the lazy list throw.
    items(
        items = items,
        key = { it.id },
    ) { summary ->
        ReviewCard(
            title = summary.name,
            subtitle = "${summary.displayName} · ${Fmt.distance(summary.distanceM)} ${Fmt.distanceUnit(summary.distanceM)} · ${Fmt.elevation(summary.elevGainM)} m",
            onClick = { nav.navigate(Routes.board("route", summary.id, summary.name)) },
        )
    }
}
