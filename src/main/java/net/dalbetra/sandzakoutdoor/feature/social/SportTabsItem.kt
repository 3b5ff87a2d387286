/*
 * Wraps SportTabs as a lazy list item. It shows the given sports with the current selection and
 * writes the tapped sport back into the shared selectedSport state.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.ui.SportTabs

@Composable
internal fun LazyItemScope.SportTabsItem(
    presentSports: List<Sport>,
    selectedSport: MutableState<Sport?>,
) {
    SportTabs(presentSports, selectedSport.value) { selectedSport.value = it }
}
