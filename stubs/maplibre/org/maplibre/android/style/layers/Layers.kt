/*
 * Stand-in for MapLibre's Android SDK (a native renderer that can't run on a JVM or under
 * Robolectric): layers keep their source and properties as set; nothing is drawn.
 */
package org.maplibre.android.style.layers

import org.maplibre.android.style.expressions.Expression

class PropertyValue<T>(val name: String, val value: T)

abstract class Layer(val id: String, val sourceId: String) {
    val properties = linkedMapOf<String, Any?>()
    /**
     * The filter is only stored: nothing in this stub applies it when drawing or querying, whereas
     * MapLibre draws and queries only the features that pass it.
     */
    var filter: Expression? = null
    fun setProperties(vararg values: PropertyValue<*>) { values.forEach { properties[it.name] = it.value } }
}

class LineLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { setProperties(*values) }
    fun withFilter(f: Expression) = apply { filter = f }
}

class FillLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { setProperties(*values) }
}

class CircleLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { setProperties(*values) }
    fun withFilter(f: Expression) = apply { filter = f }
}

class SymbolLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { setProperties(*values) }
}

object PropertyFactory {
    @JvmStatic fun iconImage(v: Expression) = PropertyValue("icon-image", v)
    @JvmStatic fun iconImage(v: String) = PropertyValue("icon-image", v)
    @JvmStatic fun iconAllowOverlap(v: Boolean) = PropertyValue("icon-allow-overlap", v)
    @JvmStatic fun iconIgnorePlacement(v: Boolean) = PropertyValue("icon-ignore-placement", v)
    @JvmStatic fun iconSize(v: Float) = PropertyValue("icon-size", v)
    @JvmStatic fun fillColor(v: String) = PropertyValue("fill-color", v)
    @JvmStatic fun fillOpacity(v: Float) = PropertyValue("fill-opacity", v)
    @JvmStatic fun lineColor(v: String) = PropertyValue("line-color", v)
    @JvmStatic fun lineColor(v: Expression) = PropertyValue("line-color", v)
    @JvmStatic fun lineWidth(v: Float) = PropertyValue("line-width", v)
    @JvmStatic fun lineOpacity(v: Float) = PropertyValue("line-opacity", v)
    @JvmStatic fun circleColor(v: String) = PropertyValue("circle-color", v)
    @JvmStatic fun circleRadius(v: Float) = PropertyValue("circle-radius", v)
    @JvmStatic fun circleStrokeColor(v: String) = PropertyValue("circle-stroke-color", v)
    @JvmStatic fun circleStrokeWidth(v: Float) = PropertyValue("circle-stroke-width", v)
}
