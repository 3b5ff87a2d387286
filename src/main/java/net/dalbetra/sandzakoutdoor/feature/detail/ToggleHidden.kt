/*
 * Flips an activity's hidden flag on the server, then updates detailState locally instead of
 * reloading.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState

import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ApiClient

// ---------------------------------------------------------------------------
// Actions
// ---------------------------------------------------------------------------

internal suspend fun toggleHidden(
    detail: ActivityDetail,
    detailState: MutableState<ActivityDetail?>,
) {
    runCatching {
        if (detail.isHidden) ApiClient.repo.unhideActivity(detail.id)
        else ApiClient.repo.hideActivity(detail.id)
    }.onSuccess {
        // Runs only if the call succeeded; the new state is built from the detail argument, so
        // isHidden true becomes false.
        detailState.value = detail.copy(isHidden = !detail.isHidden)
    }
}
