/*
 * Sends a moderation action for one pending place to the repository in a coroutine launched in the
 * given scope, then updates shared Compose states. On success it clears actionError and drops the
 * place from pending. On failure it sets an error message.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.PendingPlace

private class PlaceReviewHandler(
    private val scope: CoroutineScope,
    private val place: PendingPlace,
    private val context: Context,
    private val actionError: MutableState<String?>,
    private val pending: MutableState<List<PendingPlace>>
) : (String) -> Unit {
    override fun invoke(action: String) {
        scope.launch {
            try {
                ApiClient.repo.reviewPlace(place.id, action)
                actionError.value = null
                // The place is removed only after the call succeeds, so a failure leaves it
                // listed.
                pending.value = pending.value.filterNot { it.id == place.id }
            } catch (e: Exception) {
                // A null exception message falls back to the localized place_error string.
                actionError.value = e.message ?: context.getString(R.string.place_error)
            }
        }
    }
}
