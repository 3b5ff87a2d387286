/*
 * Stand-in for MapLibre's Android SDK (a native renderer that can't run on a JVM or under
 * Robolectric): the camera, as the app sets and reads it.
 */
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap

class CameraPosition(val target: LatLng?, val zoom: Double, val tilt: Double = 0.0, val bearing: Double = 0.0) {
    class Builder() {
        private var target: LatLng? = null
        private var zoom = 0.0
        private var tilt = 0.0
        private var bearing = 0.0
        constructor(from: CameraPosition) : this() { target = from.target; zoom = from.zoom; tilt = from.tilt; bearing = from.bearing }
        fun target(t: LatLng?) = apply { target = t }
        fun zoom(z: Double) = apply { zoom = z }
        fun tilt(t: Double) = apply { tilt = t }
        fun bearing(b: Double) = apply { bearing = b }
        fun build() = CameraPosition(target, zoom, tilt, bearing)
    }
}

/** A change of the camera, worked out against the map it is applied to. */
fun interface CameraUpdate {
    fun getCameraPosition(map: MapLibreMap): CameraPosition?
}

object CameraUpdateFactory {
    private fun MapLibreMap.with(target: LatLng? = cameraPosition.target, zoom: Double = cameraPosition.zoom) =
        CameraPosition.Builder(cameraPosition).target(target).zoom(zoom).build()

    fun newCameraPosition(p: CameraPosition) = CameraUpdate { p }
    fun newLatLng(p: LatLng) = CameraUpdate { it.with(target = p) }
    fun newLatLngZoom(p: LatLng, zoom: Double) = CameraUpdate { it.with(p, zoom) }
    fun zoomTo(zoom: Double) = CameraUpdate { it.with(zoom = zoom) }
    fun zoomIn() = CameraUpdate { it.with(zoom = it.cameraPosition.zoom + 1) }
    fun zoomOut() = CameraUpdate { it.with(zoom = it.cameraPosition.zoom - 1) }
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) =
        CameraUpdate { it.getCameraForLatLngBounds(bounds, intArrayOf(padding, padding, padding, padding)) }
}
