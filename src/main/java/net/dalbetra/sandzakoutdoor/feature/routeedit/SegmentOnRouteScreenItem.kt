package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.ui.Chip

/**
 * List item-content lambda: emits one [Chip] per direction label and wires
 * the tap-callback so the direction state in [directionDelegate] is set to
 * the chip's value. A chip is shown selected when its value equals the
 * current direction.
 *
 * Each entry of `items` is destructured as `first = value, second = label`,
 * so a tap stores the value while the chip shows the label.
 */
class SegmentOnRouteScreenItem(private val items: List<Pair<String, String>>, private val directionDelegate: MutableState<String>) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items, or this throws IndexOutOfBoundsException.
        val (value, label) = items[index]
        // Matching is by value, not label, so entries sharing a value all show selected.
        val selected = directionDelegate.value == value
        // Writing the shared state recomposes every chip that reads it, so the previous selection
        // clears.
        Chip(title = label, selected = selected, onClick = { directionDelegate.value = value })
    }
}
