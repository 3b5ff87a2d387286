/*
 * Feeds marker-kind chips into a lazy list, sharing the selection with the caller through a
 * MutableState that the chips both read and write.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.data.MarkerKind
import net.dalbetra.sandzakoutdoor.ui.Chip

// One chip per marker kind; tapping a chip makes its kind the selected one.
internal fun LazyListScope.addMarkerDialogChips(
    kinds: List<MarkerKind>,
    kindState: MutableState<MarkerKind>,
) {
    // Selection is decided by equality, so a kind in the state that is missing from the list
    // leaves every chip unselected.
    items(kinds) { kind ->
        Chip(
            stringResource(kind.labelRes),
            kindState.value == kind,
        ) { kindState.value = kind }
    }
}
