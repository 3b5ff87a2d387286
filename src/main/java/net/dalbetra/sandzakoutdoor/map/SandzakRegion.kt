package net.dalbetra.sandzakoutdoor.map

import kotlin.math.abs
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

/**
 * The fixed region the map opens on, plus the bounds the camera is clamped to.
 */
object SandzakRegion {

    /**
     * coerceIn in clampCenter needs SOUTH ≤ NORTH and WEST ≤ EAST.
     */
    const val NORTH = 43.64
    const val SOUTH = 42.42
    const val WEST = 19.05
    const val EAST = 20.95
    const val MIN_ZOOM = 6.5
    const val OPEN_ZOOM = 10.0

    /**
     * Lies inside bounds, so centring here always passes the target restriction.
     */
    val center = LatLng(43.1505, 20.2842)
    val bounds: LatLngBounds = LatLngBounds.Builder()
        .include(LatLng(NORTH, EAST))
        .include(LatLng(SOUTH, WEST))
        .build()

    /** Padding (left, top, right, bottom) used when fitting [bounds] in [applyInitialCamera]. */
    val explorePadding = intArrayOf(40, 96, 16, 148)

    fun styleUrl(dark: Boolean): String =
        if (dark) "https://maps.example/style/sandzak.json" else "https://maps.example/style/sandzak-light.json"

    /**
     * Restricts the camera target to the region and sets the minimum zoom.
     */
    fun configure(map: MapLibreMap) {
        // Only the camera target is restricted, so viewport edges can still show area outside;
        // maskOutside covers that.
        map.setLatLngBoundsForCameraTarget(bounds)
        map.setMinZoomPreference(MIN_ZOOM)
    }

    /** Covers everything outside the region with a plain fill (black in dark mode, white
     * otherwise), built from four quads reaching 8° past the region on each side. Any earlier
     * mask layer and source are removed first. */
    fun maskOutside(style: Style, dark: Boolean) {
        // Mask extent: 34.42..51.64 latitude, 11.05..28.95 longitude.
        val margin = 8.0
        val bigNorth = NORTH + margin
        val bigSouth = SOUTH - margin
        val bigWest = WEST - margin
        val bigEast = EAST + margin
        fun quad(
            lat1: Double,
            lng1: Double,
            lat2: Double,
            lng2: Double,
        ): Feature = Feature.fromGeometry(
            Polygon.fromLngLats(
                listOf(
                    listOf(
                        Point.fromLngLat(lng1, lat1),
                        Point.fromLngLat(lng2, lat1),
                        Point.fromLngLat(lng2, lat2),
                        Point.fromLngLat(lng1, lat2),
                        Point.fromLngLat(lng1, lat1),
                    )
                )
            )
        )
        // The north and south strips span the full width. The west and east strips fill only
        // SOUTH..NORTH, so no quads overlap.
        val parts = listOf(
            quad(NORTH, bigWest, bigNorth, bigEast),
            quad(bigSouth, bigWest, SOUTH, bigEast),
            quad(SOUTH, bigWest, NORTH, WEST),
            quad(SOUTH, EAST, NORTH, bigEast),
        )
        // Removing first lets repeated calls, such as after a theme change, avoid duplicate ids.
        // The layer goes before its source, which stays in use while the layer exists.
        style.removeLayer("sandzak-mask-fill")
        style.removeSource("sandzak-mask")
        style.addSource(GeoJsonSource("sandzak-mask", FeatureCollection.fromFeatures(parts)))
        style.addLayer(
            FillLayer("sandzak-mask-fill", "sandzak-mask").withProperties(
                PropertyFactory.fillColor(if (dark) "#000000" else "#FFFFFF"),
            )
        )
    }

    /**
     * Fits [bounds] with [explorePadding] (falling back to no padding), then moves the camera
     * to [center] at [OPEN_ZOOM], keeping the rest of the fitted camera.
     *
     * Returns the resulting camera position, or null if no camera could be computed.
     */
    fun applyInitialCamera(map: MapLibreMap, animated: Boolean = false): CameraPosition? {
        // Retries without padding only when the padded fit returns null.
        val fitted = map.getCameraForLatLngBounds(bounds, explorePadding)
            ?: map.getCameraForLatLngBounds(bounds, intArrayOf(0, 0, 0, 0))
            ?: return null

        // Bearing and tilt come from the fitted camera; only target and zoom are replaced.
        val locked = CameraPosition.Builder(fitted)
            .target(center)
            .zoom(OPEN_ZOOM)
            .build()

        val update = CameraUpdateFactory.newCameraPosition(locked)
        if (animated) map.animateCamera(update) else map.moveCamera(update)
        // When animated, this is read as the animation starts and may not yet equal locked.
        return map.cameraPosition
    }

    /** Snaps the camera target back inside the region if it has panned out of it, keeping
     * the current zoom. */
    fun clampCenter(map: MapLibreMap) {
        // With no target, nothing is clamped.
        val target = map.cameraPosition.target ?: return
        val clampedLat = target.latitude.coerceIn(SOUTH, NORTH)
        val clampedLng = target.longitude.coerceIn(WEST, EAST)
        // Only move the camera when the target actually left the region.
        if (
            abs(clampedLat - target.latitude) <= 1e-6 &&
            abs(clampedLng - target.longitude) <= 1e-6
        ) return

        // Only target and zoom are set on the new position. For example, latitude 43.70 snaps to
        // 43.64.
        map.cameraPosition = CameraPosition.Builder()
            .target(LatLng(clampedLat, clampedLng))
            .zoom(map.cameraPosition.zoom)
            .build()
    }

}
