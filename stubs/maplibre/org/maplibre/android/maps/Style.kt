/*
 * Stand-in for MapLibre's Android SDK (a native renderer that can't run on a JVM or under
 * Robolectric): a style holds its sources, layers and images as set, in order; nothing is fetched.
 */
package org.maplibre.android.maps

import android.graphics.Bitmap
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source

class Style internal constructor(val uri: String) {
    val sources = linkedMapOf<String, Source>()
    val layers = mutableListOf<Layer>()
    val images = linkedMapOf<String, Bitmap>()
    val isFullyLoaded = true

    fun addSource(source: Source) {
        check(source.id !in sources) { "Source ${source.id} already exists" }
        sources[source.id] = source
    }
    fun getSource(id: String): Source? = sources[id]
    @Suppress("UNCHECKED_CAST")
    fun <T : Source> getSourceAs(id: String): T? = sources[id] as T?
    fun removeSource(id: String): Boolean = sources.remove(id) != null

    fun addLayer(layer: Layer) {
        check(layers.none { it.id == layer.id }) { "Layer ${layer.id} already exists" }
        layers += layer
    }
    fun addLayerBelow(layer: Layer, below: String) {
        addLayer(layer)
        layers.remove(layer)
        layers.add(layers.indexOfFirst { it.id == below }.coerceAtLeast(0), layer)
    }
    fun getLayer(id: String): Layer? = layers.firstOrNull { it.id == id }
    fun removeLayer(id: String): Boolean = layers.removeAll { it.id == id }

    fun addImage(name: String, bitmap: Bitmap) { images[name] = bitmap }

    fun interface OnStyleLoaded { fun onStyleLoaded(style: Style) }

    class Builder {
        internal var uri = ""
        fun fromUri(uri: String) = apply { this.uri = uri }
    }
}
