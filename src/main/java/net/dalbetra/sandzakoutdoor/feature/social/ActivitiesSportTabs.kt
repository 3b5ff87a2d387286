/*
 * Holds the present sports, the selected sport and a selection callback. Invoking it with a lazy
 * item's scope draws them as SportTabs inside that list item.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.ui.SportTabs

internal class ActivitiesSportTabs(
    private val presentSports: List<Sport>,
    private val selectedSport: Sport?,
    private val onSport: (Sport?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) { SportTabs(presentSports, selectedSport, onSport) }
    }
}
