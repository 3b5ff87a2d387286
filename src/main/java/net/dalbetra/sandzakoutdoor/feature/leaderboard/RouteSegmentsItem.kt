/*
 * Draws a headline and one row per route segment, reading the list from caller-held state so the
 * column recomposes when the list is replaced.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.RouteSegment
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** List item with the route's segments; tapping a segment opens its board. */
@Composable
internal fun LazyItemScope.RouteSegmentsItem(
    colors: AppColors,
    routeSegs: MutableState<List<RouteSegment>>,
    nav: NavController,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
        Text(
            stringResource(R.string.leader_route_segments),
            color = colors.textPrimary,
            style = AppType.headline,
        )
        // An empty list leaves only the headline; rows appear in list order.
        routeSegs.value.forEach { segment ->
            RouteSegmentRow(segment) {
                // Each row navigates to the board route built from the kind "segment" plus that
                // segment's id and name.
                nav.navigate(Routes.board("segment", segment.id, segment.name))
            }
        }
    }
}
