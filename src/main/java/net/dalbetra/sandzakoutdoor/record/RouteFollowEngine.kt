package net.dalbetra.sandzakoutdoor.record

import android.content.Context
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.RouteGeometry
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import org.maplibre.android.geometry.LatLng

object RouteFollowEngine {

    enum class State { IDLE, FOLLOWING }
    enum class CueType { CLIMB, DESCENT }

    /**
     * @param distToStartM  udaljenost od pozicije korisnika do početka promjene (m)
     */
    data class NavCue(
        val type: CueType,
        val distToStartM: Int,
        val lengthM: Int,
        val deltaM: Int,
        val avgPct: Int,
        /** Index of the route point where the change begins. */
        val startIdx: Int = 0,
    ) {
        /**
         * The key is the change's place on the route, not the live distance, length or rise
         * left, so the same change keeps one key while the user approaches it and rides it and
         * is not re-announced on every fix.
         */
        val key: String get() = "${type}-${startIdx}"

        private fun verb(ctx: Context) = ctx.getString(
            if (type == CueType.CLIMB) R.string.cue_climb else R.string.cue_descent
        )
        private fun verbCap(ctx: Context) = ctx.getString(
            if (type == CueType.CLIMB) R.string.cue_climb_cap else R.string.cue_descent_cap
        )
        /**
         * Locale.US keeps '.' as the decimal mark, so 1500 m shows as "1.5 km".
         */
        private fun len(): String =
            if (lengthM >= 1000) "%.1f km".format(Locale.US, lengthM / 1000.0) else "$lengthM m"

        /** Tačan subtitle za prikaz — distToStartM = live distance do promjene */
        fun text(ctx: Context): String {
            val head = if (distToStartM <= 20) ctx.getString(R.string.cue_starts, verbCap(ctx))
                       else ctx.getString(R.string.cue_in_dist, distToStartM, verb(ctx))
            return ctx.getString(R.string.cue_text, head, ctx.getString(R.string.cue_detail, len(), avgPct))
        }

        /** Voice tekst — koristi distToStartM (live distanca) */
        fun voiceText(ctx: Context): String {
            val ln = if (lengthM >= 1000)
                ctx.getString(R.string.cue_voice_len_km, "%.1f".format(Locale.US, lengthM / 1000.0))
            else
                ctx.getString(R.string.cue_voice_len_m, lengthM)
            val tail = ctx.getString(R.string.cue_voice_tail, ln, avgPct)
            return if (distToStartM <= 20) ctx.getString(R.string.cue_voice_starts, verbCap(ctx), tail)
                   else ctx.getString(R.string.cue_voice_in, distToStartM, verb(ctx), tail)
        }
    }

    val state     = MutableStateFlow(State.IDLE)
    val routeName = MutableStateFlow("")
    /** Stvarna preostala kumulativna distance do kraja rute (m) */
    val distanceToEndM = MutableStateFlow(0.0)
    val elevRemainingM = MutableStateFlow(0.0)
    val offRoute  = MutableStateFlow(false)
    val cue       = MutableStateFlow<NavCue?>(null)
    val userLatLng = MutableStateFlow<LatLng?>(null)

    /** Callback koji se poziva kad treba najaviti cue. */
    var onNewCue: ((NavCue) -> Unit)? = null
    private var lastCueKey: String?  = null
    /** Da li je 30m alert već izgovoren za trenutni cue (sprječava spam) */
    private var announcedNear        = false

    private var route        = listOf<RoutePoint>()
    private var seg          = DoubleArray(0)
    private var cumToEnd     = DoubleArray(0)

    private const val OFF_ROUTE_M = 40.0
    private const val LOOKAHEAD_M = 1500.0
    private const val MIN_CUE_DELTA_M = 15.0

    fun begin(name: String, pts: List<RoutePoint>) {
        route     = pts
        routeName.value = name
        // seg[i] is the length from point i-1 to point i, and seg[0] stays 0.
        seg       = DoubleArray(pts.size)
        for (i in 1 until pts.size)
            seg[i] = RouteGeometry.haversineM(pts[i - 1].lat, pts[i - 1].lng, pts[i].lat, pts[i].lng)
        cumToEnd  = DoubleArray(pts.size)
        // Walks backwards so each entry is the distance from point k to the end, and the last
        // entry stays 0. For segments of 100 m and 50 m this gives [150, 50, 0].
        for (k in pts.size - 2 downTo 0) cumToEnd[k] = cumToEnd[k + 1] + seg[k + 1]
        state.value      = State.FOLLOWING
        cue.value        = null
        offRoute.value   = false
        distanceToEndM.value = if (cumToEnd.isNotEmpty()) cumToEnd[0] else 0.0
        elevRemainingM.value = remainingGain(0)
    }

    fun addLocation(lat: Double, lng: Double) {
        if (state.value != State.FOLLOWING || route.size < 2) return
        userLatLng.value = LatLng(lat, lng)

        // Najbliža tačka rute trenutnoj poziciji
        var bestIdx = 0; var bestD = Double.MAX_VALUE
        // Searches every point for the nearest one, not only points ahead of the last match.
        for (i in route.indices) {
            val d = RouteGeometry.haversineM(lat, lng, route[i].lat, route[i].lng)
            if (d < bestD) { bestD = d; bestIdx = i }
        }

        offRoute.value       = bestD > OFF_ROUTE_M
        distanceToEndM.value = if (bestIdx in cumToEnd.indices) cumToEnd[bestIdx] else 0.0
        elevRemainingM.value = remainingGain(bestIdx)

        val cp = upcomingCue(bestIdx)
        cue.value = cp
        announce(cp)
    }

    private fun announce(c: NavCue?) {
        // With no cue the key is cleared, so a later cue with the same key is announced again.
        if (c == null) { lastCueKey = null; announcedNear = false; return }
        if (c.key != lastCueKey) {
            lastCueKey   = c.key
            // If a change is first seen within 30 m, it counts as already near, so no second alert
            // follows.
            announcedNear = c.distToStartM <= 30
            onNewCue?.invoke(c)
        } else if (!announcedNear && c.distToStartM <= 30) {
            // Drugi alert — korisnik sada stvarno stoji pred promjenom
            announcedNear = true
            onNewCue?.invoke(c)
        }
    }

    fun stop() {
        state.value      = State.IDLE
        cue.value        = null
        userLatLng.value = null
        route        = emptyList()
        lastCueKey   = null
        announcedNear = false
    }

    private fun remainingGain(fromIdx: Int): Double {
        var g = 0.0
        for (i in (fromIdx + 1) until route.size) {
            // Missing elevation counts as 0. Rises of 0.5 m or less are not added.
            val d = (route[i].ele ?: 0.0) - (route[i - 1].ele ?: 0.0)
            if (d > 0.5) g += d
        }
        return g
    }

    // ── Detekcija upcoming cue ────────────────────────────────────────────────
    //
    // Akumulira uzastopne segmente istog smjera nagiba dok se smjer ne promijeni
    // ili dok se ne pređe LOOKAHEAD_M. Vraća prvi takav dio čija je ukupna
    // promjena visine barem MIN_CUE_DELTA_M.
    private fun upcomingCue(fromIdx: Int): NavCue? {
        var acc = 0.0; var sign = 0; var cueStart = 0.0; var runIdx = fromIdx
        var lookDist = 0.0

        var i = fromIdx
        while (i < route.lastIndex && lookDist < LOOKAHEAD_M) {
            val next = route[i + 1]
            val delta = (next.ele ?: 0.0) - (route[i].ele ?: 0.0)
            val thr = 0.3
            val s = if (delta > thr) 1 else if (delta < -thr) -1 else 0

            if (s != 0) {
                if (sign != 0 && s == sign) {
                    acc += delta
                } else {
                    // When the direction flips, an earlier run of at least MIN_CUE_DELTA_M is
                    // returned. A smaller run is dropped and counting restarts. Flat segments
                    // neither end nor reset a run.
                    if (sign != 0 && abs(acc) >= MIN_CUE_DELTA_M) return makeCue(sign, acc, cueStart, lookDist, runIdx)
                    sign = s; cueStart = lookDist; acc = delta; runIdx = i
                }
            }
            // lookDist is advanced after the check, so cueStart is the distance to the start of
            // the segment that opened the run.
            lookDist += seg[i + 1]
            i++
        }

        // This is a run still open when the route or LOOKAHEAD_M ends, so its length stops there.
        return if (sign != 0 && abs(acc) >= MIN_CUE_DELTA_M) makeCue(sign, acc, cueStart, lookDist, runIdx)
               else null
    }

    private fun makeCue(dir: Int, acc: Double, startDist: Double, endDist: Double, runIdx: Int): NavCue {
        // The change begins where the slope last turned against it: back over its own rises (or
        // drops) and flats, so riding it, or nearing it, keeps the same start.
        var first = runIdx
        while (first > 0 && ((route[first].ele ?: 0.0) - (route[first - 1].ele ?: 0.0)) * dir >= -0.3) first--
        // The floor of 1 m avoids dividing by zero. For example, 30 m of change over 600 m gives
        // avgPct 5.
        val length = (endDist - startDist).coerceAtLeast(1.0)
        return NavCue(
            type        = if (dir > 0) CueType.CLIMB else CueType.DESCENT,
            distToStartM = startDist.roundToInt(),
            lengthM     = length.roundToInt(),
            deltaM      = abs(acc).roundToInt(),
            avgPct      = (abs(acc) / length * 100).roundToInt(),
            startIdx    = first,
        )
    }
}
