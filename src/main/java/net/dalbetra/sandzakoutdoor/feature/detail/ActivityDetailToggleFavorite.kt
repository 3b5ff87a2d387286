/*
 * Toggles an activity's favorite on the server and copies the returned flag into screen state;
 * failures are swallowed, leaving state unchanged.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ApiClient

internal suspend fun toggleFavorite(detail: ActivityDetail, state: MutableState<ActivityDetail?>) {
    val result = runCatching { ApiClient.repo.toggleFavorite(detail.id) }
    result.onSuccess { favorited ->
        state.value = detail.copy(iFavorited = favorited)
    }
}
