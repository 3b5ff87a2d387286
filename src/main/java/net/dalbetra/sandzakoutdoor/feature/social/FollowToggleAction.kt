/*
 * Flips the follow state for username through the repository and sets busy while the request runs.
 * following only changes when the call succeeds.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.ApiClient

internal class FollowToggleAction(
    private val busy: MutableState<Boolean>,
    private val username: String,
    private val following: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        busy.value = true
        val ok = runCatching {
            // When following is true this calls unfollow, and on success following becomes false;
            // otherwise it calls follow.
            if (following.value) ApiClient.repo.unfollow(username)
            else ApiClient.repo.follow(username)
        }.isSuccess
        if (ok) following.value = !following.value
        // A thrown failure is caught above, so busy is still cleared.
        busy.value = false
    }
}
