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

    /**
     * The points of a dense track worth editing: the ends and every point that lies more than
     * [toleranceM] off the line between the points kept around it (Douglas-Peucker).
     */
    fun simplify(points: List<RoutePoint>, toleranceM: Double = 15.0): List<RoutePoint> {
        if (points.size < 3) return points
        val keep = BooleanArray(points.size).also { it[0] = true; it[points.lastIndex] = true }
        val stack = ArrayDeque(listOf(0 to points.lastIndex))
        while (stack.isNotEmpty()) {
            val (a, b) = stack.removeLast()
            if (b - a < 2) continue
            val pair = listOf(points[a], points[b])
            val (i, d) = (a + 1 until b).map { it to offsetM(pair, points[it]) }.maxBy { it.second }
            if (d > toleranceM) { keep[i] = true; stack.add(a to i); stack.add(i to b) }
        }
        return points.filterIndexed { i, _ -> keep[i] }
    }

    /**
     * The anchors with points added along each straight leg, at most [stepM] apart, so that a
     * drawn route is stored as a track; elevation is interpolated where both ends have one.
     */
    fun resample(anchors: List<RoutePoint>, stepM: Double = 25.0): List<RoutePoint> {
        if (anchors.size < 2) return anchors
        val out = ArrayList<RoutePoint>()
        anchors.zipWithNext { a, b ->
            val n = Math.ceil(haversineM(a.lat, a.lng, b.lat, b.lng) / stepM).toInt().coerceAtLeast(1)
            for (k in 0 until n) {
                val t = k.toDouble() / n
                val ele = if (a.ele != null && b.ele != null) a.ele + (b.ele - a.ele) * t else if (k == 0) a.ele else null
                out.add(RoutePoint(a.lat + (b.lat - a.lat) * t, a.lng + (b.lng - a.lng) * t, ele))
            }
        }
        out.add(anchors.last())
        return out
    }

    /** Metres from [p] to the line through [line]'s two points (local flat projection). */
    private fun offsetM(line: List<RoutePoint>, p: RoutePoint): Double {
        val i = nearestSegmentIndex(line, p.lat, p.lng)
        val k = Math.cos(Math.toRadians(p.lat))
        val (a, b) = line[i] to line[i + 1]
        val dx = (b.lng - a.lng) * k
        val dy = b.lat - a.lat
        val len = dx * dx + dy * dy
        val t = if (len == 0.0) 0.0 else (((p.lng - a.lng) * k * dx + (p.lat - a.lat) * dy) / len).coerceIn(0.0, 1.0)
        return haversineM(p.lat, p.lng, a.lat + t * dy, a.lng + t * dx / k)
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
