/*
 * Animates zoom and reset on a bound MapLibre map and keeps the first camera from SandzakRegion as
 * the reset target; each action does nothing until bind runs.
 */
package net.dalbetra.sandzakoutdoor.map

import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.maps.MapLibreMap

internal class ExploreMapCamera {

    var map: MapLibreMap? = null
        private set

    private var initialPosition: CameraPosition? = null

    fun bind(map: MapLibreMap) {
        this.map = map
        // Only the first bind records it, so rebinding keeps the original reset target.
        if (initialPosition == null) {
            initialPosition = SandzakRegion.applyInitialCamera(map)
        }
    }

    fun zoomIn() {
        val m = map ?: return
        m.animateCamera(
            CameraUpdateFactory.zoomTo(
                (m.cameraPosition.zoom + 1.0).coerceAtMost(m.maxZoomLevel)
            )
        )
    }

    fun zoomOut() {
        val m = map ?: return
        val next = (m.cameraPosition.zoom - 1.0).coerceAtLeast(m.minZoomLevel)
        // At the minimum zoom, such as 3.0 with a minimum of 3.0, next equals the current zoom and
        // no animation starts.
        if (next < m.cameraPosition.zoom - 0.001) {
            m.animateCamera(CameraUpdateFactory.zoomTo(next))
        }
    }

    fun resetView() {
        val m = map ?: return
        val target = initialPosition ?: SandzakRegion.applyInitialCamera(m, false) ?: return
        m.animateCamera(CameraUpdateFactory.newCameraPosition(target))
    }
}
