/*
 * Stand-in for MapLibre's Android SDK (a native renderer that can't run on a JVM or under
 * Robolectric): style expressions, held as set.
 */
package org.maplibre.android.style.expressions

import org.maplibre.geojson.Feature

class Expression(val operator: String, vararg val arguments: Any?) {
    /** The value this expression gives for [feature] (a property read, else itself). */
    fun evaluate(feature: Feature): Any? = when (operator) {
        "get" -> feature.getProperty(arguments[0] as String)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        else -> arguments.firstOrNull()
    }

    companion object {
        @JvmStatic fun get(key: String) = Expression("get", key)
        @JvmStatic fun literal(value: Any) = Expression("literal", value)
    }
}
