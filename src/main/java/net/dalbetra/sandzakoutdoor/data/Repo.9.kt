package net.dalbetra.sandzakoutdoor.data

class Repo(
    private val apiService: ApiService
) {

    /**
     * The defaults fetch the first 30 pending routes; the next page uses offset 30, then 60,
     * stepping by limit.
     */
    suspend fun reviewQueue(
        status: String = "pending",
        limit: Int = 30,
        offset: Int = 0,
    ): List<ReviewRouteSummary> = call {
        apiService.reviewQueue(status, limit, offset)
    }

    suspend fun reviewRoute(id: String, action: String, note: String? = null): Ack = call {
        // A blank or whitespace-only note is sent as null, so a review never carries empty note
        // text.
        apiService.reviewRoute(id, ReviewPayload(action, note?.takeIf { it.isNotBlank() }))
    }

    suspend fun getMarkers(id: String): List<RouteMarker> =
        call { apiService.getMarkers(id) }

    /** Returns the id of the saved marker. */
    suspend fun addMarker(
        id: String,
        kind: String,
        lat: Double,
        lng: Double,
        note: String? = null,
    ): String = call {
        // As with reviews, a blank note becomes null rather than an empty or whitespace string.
        apiService.addMarker(id, AddMarkerPayload(kind, lat, lng, note?.takeIf { it.isNotBlank() })).id
    }

    suspend fun deleteMarker(id: String, markerId: String): Ack =
        call { apiService.deleteMarker(id, markerId) }

    // ---- Routes ----

    /** Returns the id of the newly created route. */
    suspend fun createRoute(p: CreateRoutePayload): String = call { apiService.createRoute(p).id }

    /** Returns the id of the newly created segment. */
    suspend fun createSegment(p: CreateSegmentPayload): String = call { apiService.createSegment(p).id }

    /** Returns the id of the route saved from the given one. */
    suspend fun saveAsRoute(id: String, name: String, submit: Boolean): String = call {
        apiService.saveAsRoute(id, SaveAsRoutePayload(name, submit)).id
    }

    // ---- Export ----

    /** Returns the GPX file as raw bytes. */
    suspend fun exportRouteGpx(id: String): ByteArray = call { apiService.exportRouteGpx(id).bytes() }

    /** Returns the FIT file as raw bytes. */
    suspend fun exportRouteFit(id: String): ByteArray = call { apiService.exportRouteFit(id).bytes() }
}
