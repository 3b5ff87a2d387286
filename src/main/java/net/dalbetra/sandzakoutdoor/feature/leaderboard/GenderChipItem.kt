/*
 * Draws one selectable chip for a (value, label) pair in a lazy list. The chip is selected when
 * its value equals the shared gender state, and a click writes that value back.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import net.dalbetra.sandzakoutdoor.ui.Chip

class GenderChipItem(
    private val items: List<Pair<String, String>>,
    private val genderState: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be within items, or this throws.
        val pair = items[index]
        val (value, label) = pair
        Chip(
            title = label,
            selected = genderState.value == value,
            onClick = remember(value) { SelectGenderAction(value, genderState) },
        )
    }
}
