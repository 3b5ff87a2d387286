/*
 * Holds the places and the click callbacks, which do nothing until reassigned.
 */
package net.dalbetra.sandzakoutdoor.map

import net.dalbetra.sandzakoutdoor.data.Place

internal class ExploreMapHolder {
    var places: List<Place> = emptyList()
    var onRouteClick: (routeId: String, routeName: String) -> Unit = { _, _ -> }
    var onPlaceClick: (Place) -> Unit = {}
}
