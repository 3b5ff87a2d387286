/*
 * Sends one new marker of the given kind, as kind.raw, to ApiClient.repo, then calls reloadMarkers
 * with the route id and the shared markers state; any failure becomes a snackbar instead.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.data.MarkerKind
import net.dalbetra.sandzakoutdoor.data.RouteMarker

internal class AddMarkerAction(
    private val routeId: String,
    private val kind: MarkerKind,
    private val lat: Double,
    private val lng: Double,
    private val note: String,
    private val markers: MutableState<List<RouteMarker>>,
    private val snackbar: SnackbarHostState,
    private val context: Context,
) {
    suspend operator fun invoke() {
        // Errors that aren't ApiException, or that have a null message, show the routeedit_failed
        // string; invoke stays suspended until that snackbar is dismissed.
        runCatching { ApiClient.repo.addMarker(routeId, kind.raw, lat, lng, note) }
            .onSuccess { reloadMarkers(routeId, markers) }
            .onFailure { e ->
                snackbar.showSnackbar((e as? ApiException)?.message
                    ?: context.getString(R.string.routeedit_failed))
            }
    }
}
