/*
 * Renders one review-segment row as a card for a lazy list. invoke looks up the item at the index
 * and shows the segment name, display name, formatted distance with its unit, and elevation gain
 * in metres. A click opens the segment board for that id and name.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.ReviewSegmentSummary
import net.dalbetra.sandzakoutdoor.ui.ReviewCard
import net.dalbetra.sandzakoutdoor.ui.Routes

internal class ReviewSegmentItemContent(
    private val items: List<ReviewSegmentSummary>,
    private val nav: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val seg = items[index]
        ReviewCard(
            title = seg.name,
            subtitle = "${seg.displayName} · ${Fmt.distance(seg.distanceM)} ${Fmt.distanceUnit(seg.distanceM)} · ${Fmt.elevation(seg.elevGainM)} m",
            onClick = { nav.navigate(Routes.board("segment", seg.id, seg.name)) },
        )
    }
}
