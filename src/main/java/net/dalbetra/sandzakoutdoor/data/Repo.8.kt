package net.dalbetra.sandzakoutdoor.data

/**
 * Every method runs its ApiService request through call.
 */
class Repo(private val apiService: ApiService) {

    // ── segments / review ──────────────────────────────────────────────────

    /** Read the segment review queue. */
    suspend fun segmentReviewQueue(status: String, limit: Int, offset: Int): List<ReviewSegmentSummary> =
        call { apiService.segmentReviewQueue(status, limit, offset) }

    /** Submit a segment for review. */
    suspend fun submitSegment(id: String): Ack =
        call { apiService.submitSegment(id) }

    /** Moderate a submitted segment. */
    suspend fun reviewSegment(id: String, action: String, note: String? = null): Ack =
        call { apiService.reviewSegment(id, ReviewPayload(action, note)) }

    // ── routes ──────────────────────────────────────────────────────────────

    suspend fun listRoutes(
        sport: String? = null,
        mine: Boolean = false,
        scope: String? = null,
    ): List<RouteSummary> =
        call {
            // An empty sport is passed as null, the same as no filter. mine is sent as 1 when true
            // and as null when false, never as 0.
            apiService.listRoutes(
                sport = sport?.takeIf { it.isNotEmpty() },
                mine = if (mine) 1 else null,
                scope = scope,
            )
        }

    suspend fun getRoute(id: String): RouteDetail =
        call { apiService.getRoute(id) }

    /**
     * gender has no default, so callers must pass it, but null is allowed; bikeType may be left
     * out.
     */
    suspend fun routeLeaderboard(
        id: String,
        gender: String?,
        bikeType: String? = null,
    ): List<EffortRow> =
        call {
            // Empty gender or bike type strings are passed as null, so "" and null reach the
            // service the same way.
            apiService.routeLeaderboard(
                id = id,
                gender = gender?.takeIf { it.isNotEmpty() },
                bikeType = bikeType?.takeIf { it.isNotEmpty() },
            )
        }

    /** Replace a route's geometry with the given points. */
    suspend fun patchRouteGeometry(id: String, points: List<RoutePoint>): Ack =
        call { apiService.patchRouteGeometry(id, PatchGeometryPayload(points)) }

    /** Fetch the surface spans for a route. */
    suspend fun getSurfaces(id: String): List<SurfaceSpan> =
        call { apiService.getSurfaces(id) }

    /** Persist surface spans; returns the surface class from the response. */
    suspend fun putSurfaces(id: String, spans: List<SurfaceSpan>): String =
        call { apiService.putSurfaces(id, PutSurfacesPayload(spans)).surfaceClass }

    /** Submit a route for review; returns the resulting status. */
    suspend fun submitRoute(id: String): String =
        call { apiService.submitRoute(id).status }

    /** Rename a route. */
    suspend fun renameRoute(id: String, name: String): Ack =
        call { apiService.renameRoute(id, RenameRoutePayload(name)) }

}
