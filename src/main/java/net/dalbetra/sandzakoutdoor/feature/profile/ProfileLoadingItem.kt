/*
 * Renders the item that sits after the last activity row, which both starts a page load and shows
 * a spinner while it is composed. All four shared state holders go straight to
 * loadProfileActivities.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * The loading item at the end of the activity list: loads again on every change of [offset]
 * and shows a centred progress indicator.
 */
internal class ProfileLoadingItem(
    private val offset: MutableState<Int>,
    private val hasMore: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val activities: MutableState<List<Activity>>,
    private val c: AppColors,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading offset.value here ties this composition to it, and the value read becomes the
        // effect key, so a new offset cancels any running load and launches another.
        val currentOffset = offset.value
        LaunchedEffect(currentOffset) {
            // The holders themselves are passed, not their values, so the loader works on live
            // state rather than the keyed snapshot.
            loadProfileActivities(offset, hasMore, loading, activities)
        }
        // Full width plus vertical padding centres the spinner in a row of list-item height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = Theme.Space.md),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = c.accent,
            )
        }
    }
}
