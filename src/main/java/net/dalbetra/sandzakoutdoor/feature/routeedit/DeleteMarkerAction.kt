/*
 * Deletes the marker with id mid from a route via ApiClient.repo, then calls reloadMarkers with
 * the route id and the shared markers state, in the same way as AddMarkerAction.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.data.RouteMarker

internal class DeleteMarkerAction(
    private val routeId: String,
    private val mid: String,
    private val markers: MutableState<List<RouteMarker>>,
    private val snackbar: SnackbarHostState,
    private val context: Context,
) {
    suspend operator fun invoke() {
        // Failure shows the ApiException message, or routeedit_failed when the error is another
        // type or has no message; the snackbar keeps invoke suspended until it is dismissed.
        runCatching { ApiClient.repo.deleteMarker(routeId, mid) }
            .onSuccess { reloadMarkers(routeId, markers) }
            .onFailure { e ->
                snackbar.showSnackbar((e as? ApiException)?.message
                    ?: context.getString(R.string.routeedit_failed))
            }
    }
}
