/*
 * Stand-in for MapLibre's Android SDK (a native renderer that can't run on a JVM or under
 * Robolectric): sources hold their GeoJSON as set, which queryRenderedFeatures reads.
 */
package org.maplibre.android.style.sources

import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Geometry

open class Source(val id: String)

class GeoJsonSource(id: String) : Source(id) {
    var features: List<Feature> = emptyList()
        private set

    constructor(id: String, features: FeatureCollection?) : this(id) { features?.let { setGeoJson(it) } }
    constructor(id: String, feature: Feature) : this(id) { setGeoJson(feature) }
    constructor(id: String, geometry: Geometry) : this(id) { setGeoJson(geometry) }

    fun setGeoJson(collection: FeatureCollection) { features = collection.features().orEmpty() }
    fun setGeoJson(feature: Feature) { features = listOf(feature) }
    fun setGeoJson(geometry: Geometry) { features = listOf(Feature.fromGeometry(geometry)) }
}
