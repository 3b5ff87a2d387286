package net.dalbetra.sandzakoutdoor.data

/** Geometry helpers for route points. */
object RouteGeometry {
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
}
