/*
 * Renders two equal-width tabs that share one Boolean state. Following shows as selected when the
 * state is false and Discover when it is true. Tapping either tab writes its own value back, so
 * both tabs and the caller always see the same choice.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** The Following / Discover tab row; [discover] is true when Discover is selected. */
class HomeFeedTabsItem(
    private val discover: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Theme.Space.lg),
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1f on both tabs splits the row's width evenly after the sm spacing. The
            // remembered click lambda keeps the same instance across recompositions.
            FeedTab(
                label = stringResource(R.string.home_tab_following),
                selected = !discover.value,
                modifier = Modifier.weight(1f),
                onClick = remember { { discover.value = false } },
            )
            // Its selection is the exact inverse of the Following tab, so exactly one tab is
            // selected at any time.
            FeedTab(
                label = stringResource(R.string.home_tab_discover),
                selected = discover.value,
                modifier = Modifier.weight(1f),
                onClick = remember { { discover.value = true } },
            )
        }
    }
}
