/*
 * Records one activity at a time: GPS fixes are filtered, stored as points and folded into
 * distance, speed, elevation and time totals that the UI observes through StateFlows. begin or
 * restore puts the engine into RECORDING, addLocation and tick then feed it, and snapshot or
 * buildPayload export it. All methods share the last accepted fix and a segment counter; pause,
 * resume and auto-pause raise the counter, so each pause starts a new segment. Because begin and
 * restore call reset, which switches the barometer off, enableBarometer has to be called after
 * them.
 */
package net.dalbetra.sandzakoutdoor.record

import android.content.Context
import java.time.Instant
import java.util.Calendar
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.flow.MutableStateFlow
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload
import net.dalbetra.sandzakoutdoor.data.PointPayload
import net.dalbetra.sandzakoutdoor.data.Sport
import org.maplibre.android.geometry.LatLng

/**
 * Singleton za snimanje aktivnosti:
 *  - GPS tačke s odbacivanjem netačnih fixova i nerealnih skokova
 *  - barometarski visinometar (preko addBarometricAltitude)
 *  - auto-pauza (stani = pauza, kreni = nastavi)
 *  - proteklo vrijeme se računa po satu, ne po broju tačaka
 */
object RecordingEngine {

    /**
     * Zero means nothing is being recorded, so snapshot and buildPayload return null.
     */
    private var startMs: Long = 0L

    val state = MutableStateFlow(State.IDLE)
    val sport = MutableStateFlow(Sport.MTB)

    var autoPauseEnabled: Boolean = false
    val autoPaused = MutableStateFlow(false)
    private var lowSpeedSinceMs: Long = 0L

    /**
     * True during a manual pause and also during an auto-pause, when state still reads RECORDING.
     */
    val isPaused: Boolean get() = state.value == State.PAUSED || autoPaused.value

    val distanceM = MutableStateFlow(0.0)
    val elevGainM = MutableStateFlow(0.0)
    val elevLossM = MutableStateFlow(0.0)
    val movingS = MutableStateFlow(0)
    val elapsedS = MutableStateFlow(0)
    val currentSpeedMs = MutableStateFlow(0.0)
    val maxSpeedMs = MutableStateFlow(0.0)

    // live ruta na karti
    val coordinates = MutableStateFlow<List<LatLng>>(emptyList())

    // zadnja prihvaćena tačka, javna za ostale ekrane
    var lastFixLat = 0.0
        private set
    var lastFixLng = 0.0
        private set
    var hasFix = false
        private set

    private val points = ArrayList<PointPayload>()

    /**
     * The previous accepted fix, used as the base for segment distance, time step and GPS altitude
     * change. When hasLast is false, the next precise fix only seeds a new segment.
     */
    private var lastLat = 0.0
    private var lastLng = 0.0
    private var lastAlt = 0.0
    private var lastTimeMs = 0L
    private var hasLast = false

    /**
     * Once baroActive is set, GPS altitude no longer adds to climb or descent. lastBaroAltM moves
     * only when a change beyond 1 m is counted.
     */
    private var baroAnchored = false
    private var lastBaroAltM = 0.0
    private var baroActive = false

    /**
     * Stamped on every stored point so the track is not drawn across a pause gap.
     */
    private var seg = 0

    /**
     * The gap between the two thresholds gives hysteresis: a speed of 1.0 m/s neither starts nor
     * ends an auto-pause, but while moving it clears the low-speed timer.
     */
    private const val autoPauseSpeedMs = 0.8      // < 2.9 km/h = stanje
    private const val autoResumeSpeedMs = 1.5     // > 5.4 km/h = pokret
    private const val autoPauseDelayMs = 8_000L

    // podaci o kiši, brišu se pri resetu
    val rain = MutableStateFlow<RainInfo?>(null)

    enum class State { IDLE, RECORDING, PAUSED }

    // privremeni state u formatu drafta
    fun snapshot(): RecordingDraft? {
        if (startMs == 0L) return null
        return RecordingDraft(
            sport = sport.value.raw,
            startMs = startMs,
            elapsedS = elapsedS.value,
            movingS = movingS.value,
            distanceM = distanceM.value,
            elevGainM = elevGainM.value,
            elevLossM = elevLossM.value,
            maxSpeedMs = maxSpeedMs.value,
            points = points.toList(),
        )
    }

    // vraća stanje iz drafta i prebacuje u RECORDING (nastavlja se snimat)
    fun restore(d: RecordingDraft) {
        // reset also clears barometer state, so the barometer has to be enabled again after a
        // restore.
        reset()
        sport.value = Sport.from(d.sport) ?: Sport.MTB
        startMs = d.startMs
        elapsedS.value = d.elapsedS
        movingS.value = d.movingS
        distanceM.value = d.distanceM
        elevGainM.value = d.elevGainM
        elevLossM.value = d.elevLossM
        maxSpeedMs.value = d.maxSpeedMs
        points.addAll(d.points)
        coordinates.value = d.points.map { LatLng(it.lat, it.lng) }
        // The first fix after a restore seeds a new segment instead of measuring distance from the
        // last saved point.
        hasLast = false
        // nastavi novim segmentom (nema linije preko praznine)
        seg = (d.points.maxOfOrNull { it.seg } ?: 0) + 1
        // zadnja sačuvana tačka postaje poznata pozicija
        if (d.points.isNotEmpty()) {
            lastFixLat = d.points.last().lat
            lastFixLng = d.points.last().lng
            hasFix = true
        }
        state.value = State.RECORDING
    }

    fun begin(s: Sport, autoPause: Boolean = false) {
        reset()
        // Auto-pause is only on when it was requested and the sport allows it.
        autoPauseEnabled = autoPause && s.allowsAutoPause
        sport.value = s
        startMs = System.currentTimeMillis()
        state.value = State.RECORDING
    }

    fun pause() {
        if (state.value == State.RECORDING) state.value = State.PAUSED
        // This runs even when the state was not RECORDING.
        autoPaused.value = false       // ručna pauza poništava eventualnu auto
        lowSpeedSinceMs = 0L
    }

    fun resume() {
        // Leaving an auto-pause does not change state, because it stayed RECORDING throughout.
        if (autoPaused.value) {        // nastavak iz auto-pauze
            endAutoPause()
            return
        }
        if (state.value == State.PAUSED) {
            state.value = State.RECORDING
            startNewSegment()
        }
    }

    private fun startNewSegment() {
        seg++
        hasLast = false   // novi fix ne formira segment sa pre-pauza tačkom
    }

    private fun beginAutoPause() {
        autoPaused.value = true
        lowSpeedSinceMs = 0L
        currentSpeedMs.value = 0.0
    }

    private fun endAutoPause() {
        autoPaused.value = false
        startNewSegment()
    }

    /**
     * Example: a fix below 0.8 m/s at 10000 ms sets the timer. Another slow fix at 18000 ms
     * reaches the 8000 ms delay and starts the auto-pause. Any fix at 0.8 m/s or faster in between
     * clears the timer.
     */
    private fun detectMovement(speedMs: Double, timeMs: Long) {
        if (!autoPauseEnabled || state.value != State.RECORDING) return
        if (autoPaused.value) {
            if (speedMs >= autoResumeSpeedMs) endAutoPause()
        } else if (speedMs < autoPauseSpeedMs) {
            // Zero serves as the "not set" marker.
            if (lowSpeedSinceMs == 0L) lowSpeedSinceMs = timeMs
            else if (timeMs - lowSpeedSinceMs >= autoPauseDelayMs) beginAutoPause()
        } else {
            lowSpeedSinceMs = 0L
        }
    }

    // poziva se jednom u sekundi
    fun tick() {
        if (state.value != State.RECORDING) return
        // Measured from startMs by the wall clock. It freezes while PAUSED because tick returns
        // early, then jumps to the full span on resume. After a restore it also includes the time
        // until recording went on.
        elapsedS.value = ((System.currentTimeMillis() - startMs) / 1000).toInt()
        // Each tick with speed above 0.5 m/s adds one second. beginAutoPause zeroes the speed, so
        // no moving time builds up during an auto-pause.
        if (currentSpeedMs.value > 0.5) movingS.value = movingS.value + 1
    }

    fun addLocation(
        lat: Double,
        lng: Double,
        alt: Double,
        speed: Double,
        timeMs: Long,
        accuracyM: Float,
    ) {
        if (state.value != State.RECORDING) return

        // A missing or zero sensor speed falls back to the last computed speed. Detection runs
        // before the auto-pause check so that fixes can end an auto-pause.
        detectMovement(if (speed > 0) speed else currentSpeedMs.value, timeMs)

        // u pauzi (ručnoj ili auto) GPS sample se ignoriše
        if (autoPaused.value) return

        // fix bez preciznosti ili s preciznošću od 30 m i više se odbacuje
        if (accuracyM < 0f || accuracyM >= 30f) return

        // prvu tačku segmenta postavlja samo precizan fix (accuracy < 20 m)
        if (!hasLast) {
            // Seeding needs under 20 m accuracy, while later fixes are accepted up to under 30 m.
            if (accuracyM in 0f..<20f) {
                lastLat = lat; lastLng = lng; lastAlt = alt; lastTimeMs = timeMs; hasLast = true
                lastFixLat = lat; lastFixLng = lng; hasFix = true
            }
            return
        }
        // skok > 1000 m ili brzina iznad realne za sport se odbacuje
        val segM = haversine(lastLat, lastLng, lat, lng)
        // A duplicate or out-of-order timestamp gives dt <= 0 and the fix is dropped.
        val dt = (timeMs - lastTimeMs) / 1000.0
        if (dt <= 0) return
        val derived = segM / dt
        // Example: 50 m in 2 s is 25 m/s and is rejected if the sport's limit is lower. A rejected
        // fix leaves the last fix unchanged, so the next fix is checked against the same base.
        if (segM > 1000 || derived > sport.value.maxPlausibleSpeedMs) return

        // Seconds since start, clamped at 0.
        val t = ((timeMs - startMs) / 1000).toInt().coerceAtLeast(0)
        points.add(PointPayload(t = t, seg = seg, lat = lat, lng = lng, ele = alt, hr = null))
        // Assigning a new list makes the StateFlow emit.
        coordinates.value = coordinates.value + LatLng(lat, lng)

        // brzina: iz GPS senzora ako ga ima, pa validirana
        val v = (if (speed > 0) speed else derived)
            .coerceIn(0.0, sport.value.maxPlausibleSpeedMs)
        currentSpeedMs.value = v
        maxSpeedMs.value = maxOf(maxSpeedMs.value, v)

        // Moves of 1 m or less still become the new base, but they are not added to distance.
        if (segM > 1.0) distanceM.value = distanceM.value + segM

        // profil visine: preskoči ako radi barometar (GPS je tad samo zapis u trasi)
        if (!baroActive) {
            // Each step is measured against the previous fix, so a steady climb of 0.6 m per fix
            // never counts. The barometer keeps its anchor until the change passes 1 m, so it adds
            // 1.2 after two such steps.
            val dAlt = alt - lastAlt
            if (dAlt > 1) elevGainM.value = elevGainM.value + dAlt
            else if (dAlt < -1) elevLossM.value = elevLossM.value - dAlt
        }

        lastLat = lat; lastLng = lng; lastAlt = alt; lastTimeMs = timeMs
        lastFixLat = lat; lastFixLng = lng; hasFix = true
    }

    fun enableBarometer() {
        // Clearing the anchor makes the next reading a base only.
        baroActive = true
        baroAnchored = false
    }

    // barometarska visina; promjene do 1 m se ne broje
    fun addBarometricAltitude(altM: Double) {
        if (state.value != State.RECORDING || autoPaused.value) return
        if (!baroAnchored) {
            lastBaroAltM = altM; baroAnchored = true
            return
        }
        val d = altM - lastBaroAltM
        if (d > 1.0) { elevGainM.value = elevGainM.value + d; lastBaroAltM = altM }
        else if (d < -1.0) { elevLossM.value = elevLossM.value - d; lastBaroAltM = altM }
    }

    fun buildPayload(context: Context): CreateActivityPayload? {
        if (startMs == 0L) return null
        // Example: 3000 m over 600 moving seconds gives 5 m/s. With no moving time the average is
        // 0.
        val avg = if (movingS.value > 0) distanceM.value / movingS.value else 0.0
        return CreateActivityPayload(
            title = defaultTitle(context),
            sport = sport.value.raw,
            startedAt = Instant.ofEpochMilli(startMs).toString(),
            elapsedS = elapsedS.value,
            movingS = movingS.value,
            distanceM = distanceM.value,
            elevGainM = elevGainM.value,
            elevLossM = elevLossM.value,
            avgSpeedMs = avg,
            maxSpeedMs = maxSpeedMs.value,
            points = points.toList(),
        )
    }

    fun reset() {
        // autoPauseEnabled, sport and the lastFix coordinates are left as they are; only hasFix is
        // cleared.
        state.value = State.IDLE
        distanceM.value = 0.0
        elevGainM.value = 0.0
        elevLossM.value = 0.0
        movingS.value = 0
        elapsedS.value = 0
        currentSpeedMs.value = 0.0
        maxSpeedMs.value = 0.0
        coordinates.value = emptyList()
        rain.value = null
        points.clear()
        startMs = 0L
        lastTimeMs = 0L
        hasLast = false
        hasFix = false
        baroActive = false
        baroAnchored = false
        lastBaroAltM = 0.0
        seg = 0
        autoPaused.value = false
        lowSpeedSinceMs = 0L
    }

    private fun defaultTitle(context: Context): String {
        // The hour uses the device's default time zone. Hours 22 through 4 fall into the night
        // title.
        val cal = Calendar.getInstance().apply { timeInMillis = startMs }
        val hour = cal[Calendar.HOUR_OF_DAY]
        return context.getString(
            when (hour) {
                in 5..10 -> R.string.title_morning
                in 11..14 -> R.string.title_day
                in 15..17 -> R.string.title_afternoon
                in 18..21 -> R.string.title_evening
                else -> R.string.title_night
            }
        )
    }

    /**
     * Great-circle distance in metres using a mean Earth radius. Example: 0.001° of latitude is
     * about 111 m.
     */
    private fun haversine(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).let { it * it } +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).let { it * it }
        return 2 * r * atan2(sqrt(a), sqrt(1 - a))
    }
}
