/*
 * Stand-in for MapLibre's Android SDK (a native renderer that can't run on a JVM or under
 * Robolectric): plain geometry, compiled in place of the real class with only what the app calls.
 */
package org.maplibre.android.geometry

/** A point on the map in degrees. */
data class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0, var altitude: Double = 0.0)

/** A latitude/longitude box. */
class LatLngBounds(val latitudeNorth: Double, val longitudeEast: Double, val latitudeSouth: Double, val longitudeWest: Double) {
    val center: LatLng get() = LatLng((latitudeNorth + latitudeSouth) / 2, (longitudeEast + longitudeWest) / 2)

    fun contains(p: LatLng) = p.latitude in latitudeSouth..latitudeNorth && p.longitude in longitudeWest..longitudeEast

    class Builder {
        private val points = mutableListOf<LatLng>()
        fun include(p: LatLng) = apply { points += p }
        fun includes(ps: List<LatLng>) = apply { points += ps }
        fun build(): LatLngBounds {
            check(points.size >= 2) { "Cannot create a LatLngBounds from fewer than 2 points" }
            return LatLngBounds(points.maxOf { it.latitude }, points.maxOf { it.longitude }, points.minOf { it.latitude }, points.minOf { it.longitude })
        }
    }
}
