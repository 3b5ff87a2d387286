/*
 * Shows a centered spinner as a list footer and, while it stays composed, calls loadMore once on
 * entry and again after each change of the offset. The class holds the shared offset, hasMore,
 * query and users states plus the outer scope, and passes them unchanged to loadMore, so the
 * footer and the paging code work on the same state.
 */
package net.dalbetra.sandzakoutdoor.feature.admin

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
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.AdminUser
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// Loading footer. Composing it, and every later change of the offset,
// fires loadMore.
internal class UserLoadingItem(
    private val scope: CoroutineScope,
    private val offsetState: MutableState<Int>,
    private val hasMoreState: MutableState<Boolean>,
    private val queryState: MutableState<String>,
    private val usersState: MutableState<List<AdminUser>>,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading the offset here makes it the effect key; a new value, say 0 becoming 20, cancels
        // any running effect and starts a fresh load.
        val currentOffset = offsetState.value
        LaunchedEffect(currentOffset) {
            loadMore(scope, hasMoreState, queryState, offsetState, usersState)
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = Theme.Space.md),
            contentAlignment = Alignment.Center,
        ) {
            // Fixed 24dp size keeps the footer height steady while loading.
            CircularProgressIndicator(
                color = colors.accent,
                modifier = Modifier.size(24.dp),
            )
        }
    }
}
