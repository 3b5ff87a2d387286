package net.dalbetra.sandzakoutdoor.map

import android.content.Context

import org.maplibre.android.maps.MapView

/**
 * Adapts createExploreMapView to a (Context) factory. The captured values are passed unchanged,
 * and the supplied context goes last.
 */
class ExploreMapViewFactory(
    val mapView: MapView,
    val holder: MapHolder,
    val oneArgCallback: (Any?) -> Unit,
    val flag: Boolean,
    val firstTwoArgCallback: (Any?, Any?) -> Unit,
    val secondTwoArgCallback: (Any?, Any?) -> Unit,
) : (Context) -> Any? {
    override fun invoke(context: Context): Any? =
        createExploreMapView(
            mapView,
            holder,
            oneArgCallback,
            flag,
            firstTwoArgCallback,
            secondTwoArgCallback,
            context,
        )
}
