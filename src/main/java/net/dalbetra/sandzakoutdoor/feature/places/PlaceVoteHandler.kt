/*
 * Sends a vote for one pending place to the repository in a launched coroutine, then updates the
 * matching entry locally instead of reloading the list. A success clears actionError. Any
 * exception puts its message, or place_error, into actionError.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.PendingPlace

private class PlaceVoteHandler(
    private val scope: CoroutineScope,
    private val place: PendingPlace,
    private val context: Context,
    private val actionError: MutableState<String?>,
    private val pending: MutableState<List<PendingPlace>>
) : (String) -> Unit {
    override fun invoke(vote: String) {
        scope.launch {
            try {
                ApiClient.repo.confirmPlace(place.id, vote)
                actionError.value = null
                // Any vote other than "up" sets score to -1, even one that raises neither counter.
                val voteValue = if (vote == "up") 1 else -1
                // Only the entry with this id is copied; for example, up=3, down=1 and vote "down"
                // give up=3, down=2, score=-1.
                pending.value = pending.value.map {
                    if (it.id == place.id) it.copy(
                        up = it.up + (if (vote == "up") 1 else 0),
                        down = it.down + (if (vote == "down") 1 else 0),
                        score = voteValue
                    ) else it
                }
            } catch (e: Exception) {
                actionError.value = e.message ?: context.getString(R.string.place_error)
            }
        }
    }
}
