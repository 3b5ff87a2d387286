package net.dalbetra.sandzakoutdoor.data

/**
 * The route picked on the explore map, handed to the screen it opens so that the geometry shows
 * at once without another request. Holds one route.
 */
object RouteEditHandoff {
    private var id: String? = null
    var sport: String? = null
        private set
    var geom: TrackGeoJSON? = null
        private set

    fun set(id: String, sport: String?, geom: TrackGeoJSON?) {
        this.id = id
        this.sport = sport
        this.geom = geom
    }

    /** Whether the handed route is [id] and has a geometry to show. */
    fun has(id: String) = this.id == id && geom != null
}
