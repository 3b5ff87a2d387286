package net.dalbetra.sandzakoutdoor.data

/** Geometry helpers for route points. */
object RouteGeometry {
    /** Great-circle distance in metres between two points (mean Earth radius). */
    fun haversineM(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
        return 2 * 6_371_000.0 * Math.asin(Math.sqrt(a.coerceIn(0.0, 1.0)))
    }

    /** Decodes an encoded polyline whose coordinates carry [precision] decimals. */
    fun decodePolyline(s: String, precision: Int): List<RoutePoint> {
        val factor = Math.pow(10.0, precision.toDouble())
        val out = ArrayList<RoutePoint>()
        var i = 0
        var lat = 0L
        var lng = 0L
        while (i < s.length) {
            for (axis in 0..1) {
                var shift = 0
                var result = 0L
                var b: Int
                do {
                    b = s[i++].code - 63
                    result = result or ((b and 0x1f).toLong() shl shift)
                    shift += 5
                } while (b >= 0x20)
                val delta = if (result and 1L != 0L) (result shr 1).inv() else result shr 1
                if (axis == 0) lat += delta else lng += delta
            }
            out.add(RoutePoint(lat / factor, lng / factor))
        }
        return out
    }

    /**
     * The index i of the leg [points][i]..[points][i+1] that passes nearest to ([lat], [lng]),
     * measured on a local flat projection (fine over a route's extent).
     */
    fun nearestSegmentIndex(points: List<RoutePoint>, lat: Double, lng: Double): Int {
        val k = Math.cos(Math.toRadians(lat))
        return (0 until points.size - 1).minByOrNull { i ->
            val ax = points[i].lng * k
            val ay = points[i].lat
            val dx = points[i + 1].lng * k - ax
            val dy = points[i + 1].lat - ay
            val len = dx * dx + dy * dy
            val t = if (len == 0.0) 0.0 else (((lng * k - ax) * dx + (lat - ay) * dy) / len).coerceIn(0.0, 1.0)
            Math.hypot(ax + t * dx - lng * k, ay + t * dy - lat)
        } ?: 0
    }
}
