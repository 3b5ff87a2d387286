/*
 * Renders one pending place per list index and wires up its buttons: open passes the place's lat
 * and lng, and approve or reject runs approvePlace or rejectPlace in the given scope with the
 * shared error state. Their completion callback drops every entry with the returned id from
 * pendingState, which removes the row.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.dalbetra.sandzakoutdoor.data.PendingPlace

internal class PlacesItemContent(
    private val items: List<PendingPlace>,
    private val isModerator: Boolean,
    private val onOpenPlace: (Double, Double) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val actionErrorState: MutableState<String?>,
    private val pendingState: MutableState<List<PendingPlace>>,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
override operator fun invoke(itemScope: LazyItemScope, index: Int) {
    // index must lie within items, the list captured at construction, not the live pendingState
    // value.
    val place = items[index]
    val isMod = isModerator
    PendingPlaceRow(
        place = place,
        isModerator = isMod,
        onOpen = { onOpenPlace(place.lat, place.lng) },
        onApprove = {
            approvePlace(coroutineScope, place, context, actionErrorState) { id ->
                pendingState.value = pendingState.value.filter { it.id != id }
            }
        },
        onReject = {
            rejectPlace(coroutineScope, place, context, actionErrorState) { id ->
                pendingState.value = pendingState.value.filter { it.id != id }
            }
        },
    )
}
}
