package net.dalbetra.sandzakoutdoor.stubs.backend

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/** A track point: seconds from the start, pause segment, position and the sensors. */
data class Pt(
    val t: Double, val seg: Int, val lat: Double, val lng: Double,
    val ele: Double? = null, val hr: Int? = null, val cad: Int? = null, val pow: Int? = null,
)

/** Distance, time and climb of a track. */
class TrackStats(
    val distanceM: Double, val elapsedS: Int, val movingS: Int, val gainM: Double, val lossM: Double,
    val maxSpeedMs: Double,
)

object Geo {
    fun haversineM(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * r * atan2(sqrt(a), sqrt(1 - a))
    }

    fun d(a: Pt, b: Pt) = haversineM(a.lat, a.lng, b.lat, b.lng)

    /** Length of a line of [lat, lng] pairs. */
    fun length(line: List<Pair<Double, Double>>): Double =
        line.zipWithNext().sumOf { (a, b) -> haversineM(a.first, a.second, b.first, b.second) }

    /** Positive and negative elevation change along [eles], ignoring missing values. */
    fun climb(eles: List<Double?>): Pair<Double, Double> {
        var gain = 0.0
        var loss = 0.0
        eles.filterNotNull().zipWithNext().forEach { (a, b) -> if (b > a) gain += b - a else loss += a - b }
        return gain to loss
    }

    /** Stats of a track; time moving counts the steps faster than 0.5 m/s within a segment. */
    fun stats(pts: List<Pt>): TrackStats {
        var dist = 0.0
        var moving = 0.0
        var maxSpeed = 0.0
        for ((a, b) in pts.zipWithNext()) {
            if (a.seg != b.seg) continue
            val step = d(a, b)
            val dt = b.t - a.t
            dist += step
            if (dt > 0 && step / dt > 0.5) {
                moving += dt
                maxSpeed = max(maxSpeed, step / dt)
            }
        }
        val (gain, loss) = climb(pts.map { it.ele })
        val elapsed = if (pts.size < 2) 0.0 else pts.last().t - pts.first().t
        return TrackStats(dist, elapsed.roundToLong().toInt(), moving.roundToLong().toInt(), gain, loss, maxSpeed)
    }

    /** Distance from (lat, lng) to the segment a-b, in metres, and where along it (0..1). */
    fun toSegment(lat: Double, lng: Double, a: Pt, b: Pt): Pair<Double, Double> {
        val kx = 111_320.0 * cos(Math.toRadians(lat))
        val ky = 110_540.0
        val ax = (a.lng - lng) * kx
        val ay = (a.lat - lat) * ky
        val bx = (b.lng - lng) * kx
        val by = (b.lat - lat) * ky
        val dx = bx - ax
        val dy = by - ay
        val len2 = dx * dx + dy * dy
        val f = if (len2 == 0.0) 0.0 else min(1.0, max(0.0, -(ax * dx + ay * dy) / len2))
        val px = ax + f * dx
        val py = ay + f * dy
        return sqrt(px * px + py * py) to f
    }

    /** Distance from a point to a polyline. */
    fun toLine(lat: Double, lng: Double, line: List<Pt>): Double =
        if (line.size == 1) haversineM(lat, lng, line[0].lat, line[0].lng)
        else line.zipWithNext().minOf { (a, b) -> toSegment(lat, lng, a, b).first }

    /** Index of the vertex of [line] nearest to (lat, lng), with its distance. */
    fun nearestVertex(lat: Double, lng: Double, line: List<Pt>): Pair<Int, Double> =
        line.indices.map { it to haversineM(lat, lng, line[it].lat, line[it].lng) }.minBy { it.second }

    /**
     * The fastest pass of [track] over [target]: from near its first point to near its last,
     * covering every point of it, over at least 80% of its length. Returns the start and end
     * time in seconds from the track's start, or null.
     */
    fun pass(track: List<Pt>, target: List<Pt>, tol: Double = 60.0): Pair<Double, Double>? {
        if (track.size < 2 || target.size < 2) return null
        val targetLen = target.zipWithNext().sumOf { (a, b) -> d(a, b) }
        fun near(p: Pt): List<Pair<Double, Double>> { // (position along the track, time)
            val out = ArrayList<Pair<Double, Double>>()
            var best: Triple<Double, Double, Double>? = null
            for (k in 0 until track.size - 1) {
                val (dist, f) = toSegment(p.lat, p.lng, track[k], track[k + 1])
                if (dist < tol) {
                    val cand = Triple(dist, k + f, track[k].t + f * (track[k + 1].t - track[k].t))
                    if (best == null || dist < best.first) best = cand
                } else if (best != null) {
                    out += best.second to best.third
                    best = null
                }
            }
            best?.let { out += it.second to it.third }
            return out
        }
        fun along(from: Double, to: Double): List<Pt> {
            val i = from.toInt()
            val j = min(track.size - 1, to.toInt() + 1)
            return track.subList(i, j + 1)
        }
        var bestPass: Pair<Double, Double>? = null
        for ((s, ts) in near(target.first())) for ((e, te) in near(target.last())) {
            if (e <= s || te <= ts) continue
            val part = along(s, e)
            val len = part.zipWithNext().sumOf { (a, b) -> d(a, b) }
            if (len < 0.8 * targetLen) continue
            if (target.any { toLine(it.lat, it.lng, part) > tol }) continue
            if (bestPass == null || te - ts < bestPass.second - bestPass.first) bestPass = ts to te
            break
        }
        return bestPass
    }

    /** Encodes points as a polyline with [precision] decimals (the routing server's shape). */
    fun encodePolyline(pts: List<Pair<Double, Double>>, precision: Int): String {
        val factor = Math.pow(10.0, precision.toDouble())
        val sb = StringBuilder()
        var lastLat = 0L
        var lastLng = 0L
        fun put(v: Long) {
            var x = if (v < 0) (v shl 1).inv() else v shl 1
            while (x >= 0x20) {
                sb.append(((0x20 or (x and 0x1f).toInt()) + 63).toChar())
                x = x shr 5
            }
            sb.append((x + 63).toInt().toChar())
        }
        for ((lat, lng) in pts) {
            val la = (lat * factor).roundToLong()
            val ln = (lng * factor).roundToLong()
            put(la - lastLat)
            put(ln - lastLng)
            lastLat = la
            lastLng = ln
        }
        return sb.toString()
    }

    /** Points every [step] metres or closer along the straight legs between [pts]. */
    fun densify(pts: List<Pair<Double, Double>>, step: Double): List<Pair<Double, Double>> {
        if (pts.size < 2) return pts
        val out = arrayListOf(pts[0])
        for ((a, b) in pts.zipWithNext()) {
            val n = max(1, (haversineM(a.first, a.second, b.first, b.second) / step).toInt())
            for (i in 1..n) out += (a.first + (b.first - a.first) * i / n) to (a.second + (b.second - a.second) * i / n)
        }
        return out
    }

    fun near(a: Double, b: Double, eps: Double = 1e-9) = abs(a - b) < eps
}
