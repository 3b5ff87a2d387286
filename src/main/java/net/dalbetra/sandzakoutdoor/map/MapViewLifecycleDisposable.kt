/*
 * Cleans up a MapView when a Compose DisposableEffect leaves: it detaches the lifecycle observer,
 * then stops and destroys the map.
 */
package net.dalbetra.sandzakoutdoor.map

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import org.maplibre.android.maps.MapView

class MapViewLifecycleDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val mapView: MapView,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        // onStop runs before onDestroy, the order a MapView expects.
        mapView.onStop()
        mapView.onDestroy()
    }
}
