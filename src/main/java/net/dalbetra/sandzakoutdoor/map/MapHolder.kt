/*
 * Holds a MapLibre map, its style and mutable flags; dark stays null until assigned.
 */
package net.dalbetra.sandzakoutdoor.map

import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style

internal class MapHolder {
    var map: MapLibreMap? = null
    var style: Style? = null
    var dark: Boolean? = null
    var configured = false
    var loading = false
}
