package net.dalbetra.sandzakoutdoor.record

import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.CyclingPedalingCadenceRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseRoute
import androidx.health.connect.client.records.ExerciseRouteResult
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.PowerRecord
import androidx.health.connect.client.records.StepsCadenceRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload
import net.dalbetra.sandzakoutdoor.data.PointPayload
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.data.SwimLengthPayload
import java.time.Instant
import java.util.Calendar
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/// Imports pre-recorded SPORTS Health Connect ExerciseSessions and assembles a
/// CreateActivityPayload — GPS route + HR + ascent from the recorded altitude — for routes
/// recorded on a bike computer / sports watch.
object HealthConnectImport {

    /**
     * The full set goes to the permission request, but only `required` decides whether import is
     * allowed, so declining the sensor permissions never blocks it.
     */
    val permissions: Set<String> = setOf(
        HealthPermission.getReadPermission(ExerciseSessionRecord::class),
        HealthPermission.getReadPermission(HeartRateRecord::class),
        HealthPermission.getReadPermission(CyclingPedalingCadenceRecord::class),
        HealthPermission.getReadPermission(StepsCadenceRecord::class),
        HealthPermission.getReadPermission(PowerRecord::class),
        HealthPermission.getReadPermission(TotalCaloriesBurnedRecord::class),
        HealthPermission.getReadPermission(ActiveCaloriesBurnedRecord::class),
        HealthPermission.getReadPermission(DistanceRecord::class),
    )

    /// The permission that actually gates importing. The optional sensor ones (HR, cadence,
    /// power, calories) are requested too but must NOT block the sports import.
    private val required: Set<String> = setOf(
        HealthPermission.getReadPermission(ExerciseSessionRecord::class)
    )

    /// SPORTS ESSENTIAL ONLY — a session is shown only if it's one of these. Everything else
    /// is filtered out by exercise type, and the displayed sport is derived from the RECORDED
    /// exercise type.
    private val exerciseTypeToSport: Map<Int, Sport> = mapOf(
        0x08 to Sport.MTB,          // BIKING
        0x09 to Sport.MTB,          // BIKING_STATIONARY
        0x38 to Sport.RUN,          // RUNNING
        0x39 to Sport.RUN,          // RUNNING_TREADMILL
        0x4F to Sport.WALK,         // WALKING
        0x25 to Sport.HIKE,         // HIKING
        0x33 to Sport.VIA_FERRATA,  // ROCK_CLIMBING
        0x4A to Sport.SWIM,         // SWIMMING_POOL
        0x49 to Sport.SWIM,         // SWIMMING_OPEN_WATER
    )

    data class Session(
        val id: String,
        val startMs: Long,
        val endMs: Long,
        val title: String,
        val exerciseType: Int,
        val sport: Sport,
    )

    fun available(context: Context): Boolean =
        HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE

    fun requestContract(): ActivityResultContract<Set<String>, Set<String>> =
        PermissionController.createRequestPermissionResultContract()

    /// True only when the REQUIRED (sports) permission is granted — the sole thing that gates
    /// the import. Granting optional sensor permissions isn't required, so the Import button
    /// stays enabled even if the user declines HR/cadence/etc. (they just won't be merged).
    suspend fun granted(context: Context): Boolean {
        if (!available(context)) return false
        // Any failure from the client or the permission lookup is reported as not granted rather
        // than thrown.
        return runCatching {
            val client = HealthConnectClient.getOrCreate(context)
            // Only the exercise-session permission is checked; the sensor permissions may be
            // missing.
            client.permissionController.getGrantedPermissions().containsAll(required)
        }.getOrDefault(false)
    }

    /**
     * VIA_FERRATA counts as a foot sport, so it reads step cadence instead of pedaling cadence.
     */
    private fun isFootSport(s: Sport): Boolean =
        s == Sport.RUN || s == Sport.WALK || s == Sport.HIKE || s == Sport.VIA_FERRATA

    /// Pool length (from the first lap `length`) + per-length records + the dominant stroke.
    /// All null/empty if there is no record or the watch didn't record laps/segments.
    private fun swimMetrics(rec: ExerciseSessionRecord?, startMs: Long):
        Triple<Double?, List<SwimLengthPayload>, String?> {
        if (rec == null) return Triple(null, emptyList(), null)
        // Only the first lap that has a length is used; lengths on later laps are ignored.
        val lapLength = rec.laps.firstNotNullOfOrNull { it.length?.inMeters }
        // Segments with zero repetitions are dropped, so they never reach the per-length list or
        // the stroke count.
        val lengths = rec.segments.filter { it.repetitions > 0 }.map { s ->
            val endMs = s.endTime.toEpochMilli()
            // Whole seconds, rounded down and at least 1, so a 1999 ms segment counts as 1 s and a
            // 300 ms one also as 1 s.
            val duration = ((endMs - s.startTime.toEpochMilli()) / 1000L).toInt().coerceAtLeast(1)
            SwimLengthPayload(
                tOffsetS = (((endMs - startMs) / 1000L).toInt()).coerceAtLeast(0),
                durationS = duration, strokes = s.repetitions, stroke = swimStrokeName(s.segmentType)
            )
        }
        val strokeMap = lengths.mapNotNull { it.stroke }
            .groupingBy { it }
            .eachCount()
        // On a tie, the stroke that appears first in `lengths` wins, because the counts keep the
        // order in which strokes first appear.
        val stroke = strokeMap.maxByOrNull { it.value }?.key
        return Triple(lapLength, lengths, stroke)
    }

    private fun swimStrokeName(t: Int): String? = when (t) {
        56 -> "breaststroke"; 55 -> "backstroke"; 57 -> "butterfly"
        58 -> "freestyle"; 59 -> "mixed"; else -> null // any other segment type → unset
    }

    /// Sports exercise sessions from the last `days` (all supported sport types, most recent
    /// first). Empty list if HC is unavailable or the read fails. Permission is NOT requested here.
    suspend fun recentSessions(context: Context, days: Long = 90): List<Session> {
        if (!available(context)) return emptyList()
        return runCatching {
            val client = HealthConnectClient.getOrCreate(context)
            val now = Instant.now()
            // The default of 90 days looks back 7,776,000 seconds from now.
            val since = now.minusSeconds(days * 24 * 3600)
            val filter = TimeRangeFilter.between(since, now)
            val response = client.readRecords(ReadRecordsRequest(ExerciseSessionRecord::class, filter))
            response.records.mapNotNull { rec ->
                val sport = exerciseTypeToSport[rec.exerciseType] ?: return@mapNotNull null
                // A blank or missing title is replaced by a time-of-day default.
                val title = rec.title?.takeIf { it.isNotBlank() }
                    ?: defaultTitle(context, rec.startTime.toEpochMilli())
                Session(rec.metadata.id, rec.startTime.toEpochMilli(),
                    rec.endTime.toEpochMilli(), title, rec.exerciseType, sport)
            }.sortedByDescending { it.startMs }
        }.getOrDefault(emptyList())
    }

    /// The raw route result of one session, or null if it can't be read.
    suspend fun routeResult(context: Context, sessionId: String): ExerciseRouteResult? {
        return runCatching {
            val client = HealthConnectClient.getOrCreate(context)
            client.readRecord(ExerciseSessionRecord::class, sessionId).record.exerciseRouteResult
        }.getOrNull()
    }

    /// Build a full payload for one session (re-reads the record for its route + timestamps).
    /// If `providedRoute` is supplied, it is used as the route instead.
    suspend fun buildPayload(context: Context, session: Session,
                             providedRoute: ExerciseRoute? = null): CreateActivityPayload? {
        if (!available(context)) return null
        return runCatching {
            val client = HealthConnectClient.getOrCreate(context)
            val filter = TimeRangeFilter.between(
                Instant.ofEpochMilli(session.startMs), Instant.ofEpochMilli(session.endMs))
            val response = client.readRecords(ReadRecordsRequest(ExerciseSessionRecord::class, filter))
            // Session records whose start time matches the session exactly.
            val svs: List<ExerciseSessionRecord> = response.records.filter {
                // The window read can return other sessions, so only records starting at exactly
                // `session.startMs` are kept.
                it.startTime.toEpochMilli() == session.startMs }
            // A provided route replaces the recorded one entirely; otherwise the routes of all
            // matched records are joined and then sorted by time.
            val locations = (providedRoute?.route ?: svs.flatMap {
                val rr = it.exerciseRouteResult as? ExerciseRouteResult.Data
                rr?.exerciseRoute?.route ?: emptyList()
            }).sortedBy { it.time }
            val startMs = session.startMs

            // At least two fixes are needed to form a segment; with fewer, the window-based branch
            // below is used.
            if (locations.size >= 2) {
                // GPS route: detailed path + HR merge.
                val points = mutableListOf<PointPayload>()
                var dist = 0.0; var ascent = 0.0; var descent = 0.0; var maxSpeed = 0.0
                var prevLat = 0.0; var prevLon = 0.0; var prevMs = 0L; var prevAlt = 0.0; var havePrev = false

                for (loc in locations) {
                    val lat = loc.latitude; val lon = loc.longitude
                    val alt = loc.altitude?.inMeters
                    val ms = loc.time.toEpochMilli()
                    // Point time is in seconds since the session start, and fixes before the start
                    // are clamped to 0.
                    points += PointPayload(((ms - startMs) / 1000).toInt().coerceAtLeast(0), 0, lat, lon, alt)

                    if (havePrev) {
                        val d = haversine(prevLat, prevLon, lat, lon)
                        // Steps under 1 m or of 1000 m and more are not added to the distance,
                        // which drops GPS jitter and jumps.
                        if (d > 1 && d < 1000) dist += d
                        if (alt != null) { val da = alt - prevAlt
                            // A 0.5 m dead band: for example, a +0.4 m change adds nothing to
                            // ascent, while a +0.6 m change adds 0.6 m.
                            if (da > 0.5) ascent += da else if (da < -0.5) descent += -da }
                        // Two fixes with the same timestamp give dt = 0, and that step is skipped
                        // for max speed, as is a jump left out of the distance.
                        val dt = (ms - prevMs) / 1000.0
                        if (dt > 0 && d < 1000) maxSpeed = maxOf(maxSpeed, d / dt)
                    }
                    // prevAlt is updated only from fixes that have an altitude, so a fix without
                    // altitude does not reset the baseline.
                    if (alt != null) prevAlt = alt
                    havePrev = true; prevLat = lat; prevLon = lon; prevMs = ms
                }

                val durSec = (((session.endMs - startMs) / 1000).toInt()).coerceAtLeast(0)
                // Moving time runs from the session start to the last fix. For example, 5000 m
                // over 1250 s gives avg_speed_mps = 4.0.
                val movSec = (((locations.last().time.toEpochMilli() - startMs) / 1000).toInt()).coerceAtLeast(0)
                val payload = CreateActivityPayload(
                    title = session.title, sport = session.sport.raw,
                    startedAt = java.time.Instant.ofEpochMilli(startMs).toString(),
                    elapsedS = durSec, movingS = movSec, distanceM = dist,
                    elevGainM = ascent, elevLossM = descent,
                    avgSpeedMs = if (movSec > 0) dist / movSec else 0.0,
                    maxSpeedMs = maxSpeed,
                    points = points)

                // Merge the HC HR series (HR is a separate record type filtered by time, not GPS).
                val hr = HealthConnectHr.read(context, startMs, session.endMs)
                // HR, cadence and power are each merged onto the result of the previous step, so
                // the order of these merges matters.
                var merged = HealthConnectHr.merge(payload, hr)
                // Sensor series: cadence (foot vs bike by sport) + power.
                val cadence = if (isFootSport(session.sport))
                    // Every sport that isn't a foot sport, including SWIM, reads pedaling cadence.
                    readStepsCadence(client, filter, startMs) else readCyclingCadence(client, filter, startMs)
                merged = mergeCadence(merged, cadence)
                merged = mergePower(merged, readPower(client, filter, startMs))
                // Swim: pool length + per-length records + dominant stroke.
                if (session.sport == Sport.SWIM) {
                    // Swim metrics come from the first matched session record only.
                    val (lapLen, lengths, mainStroke) = swimMetrics(svs.firstOrNull(), startMs)
                    merged = merged.copy(
                        poolLengthM = lapLen, swimLengths = lengths.ifEmpty { null }, swimStroke = mainStroke)
                }
                // Active/total calories over the window.
                val cal = readCalories(client, filter)
                // Whichever source readCalories used, the value is stored as calories.
                merged.copy(calories = cal)
            } else {
                // No GPS route: build from the session's window, adding distance from
                // Health Connect and merging HR, swim metrics and calories.
                val durSec = ((session.endMs - startMs) / 1000).toInt().coerceAtLeast(0)
                // If the distance read fails, it counts as 0 m instead of aborting the import.
                val distM = runCatching {
                    client.readRecords(ReadRecordsRequest(DistanceRecord::class, filter))
                        .records.sumOf { it.distance.inMeters }
                }.getOrDefault(0.0)
                // This makes buildPayload return null when the session has neither a duration nor
                // a distance.
                if (durSec <= 0 && distM <= 0) return@runCatching null  // nothing imported
                // Average speed is null when there is no duration, whereas the GPS branch uses
                // 0.0.
                val avgSpeed = if (durSec > 0) distM / durSec else null

                // Start from the session row (title/sport/times) + the Health Connect distance.
                var metrics = CreateActivityPayload(
                    title = session.title, sport = session.sport.raw,
                    startedAt = java.time.Instant.ofEpochMilli(session.startMs).toString(),
                    elapsedS = durSec, movingS = durSec,
                    distanceM = distM, elevGainM = 0.0, elevLossM = 0.0,
                    avgSpeedMs = avgSpeed, maxSpeedMs = null,
                    points = emptyList())
                // Heart-rate summary.
                val hrSamples = HealthConnectHr.read(context, startMs, session.endMs)
                // The average HR is truncated to an Int, so a mean of 141.8 is stored as 141.
                if (hrSamples.isNotEmpty()) {
                    val vals = hrSamples.map { it.second }
                    metrics = metrics.copy(
                        avgHr = vals.average().toInt(), maxHr = vals.max(),
                        hrSeries = hrSamples.map { net.dalbetra.sandzakoutdoor.data.HRSamplePayload(it.first, it.second) })
                }
                // Swim: pool length + per-length records + dominant stroke.
                if (session.sport == Sport.SWIM) {
                    val (lapLen, lengths, mainStroke) = swimMetrics(svs.firstOrNull(), session.startMs)
                    metrics = metrics.copy(
                        poolLengthM = lapLen, swimLengths = lengths.ifEmpty { null }, swimStroke = mainStroke)
                }
                // Active/total calories over the window.
                val cal = readCalories(client, filter)
                metrics.copy(calories = cal)
            }
        }.getOrNull()
    }

    /// Calories for a time window — prefers Total and falls back to Active (preferring a
    /// non-zero value). Null if neither.
    private suspend fun readCalories(client: HealthConnectClient, range: TimeRangeFilter): Int? {
        // A failed read counts as 0, so it falls through to the active-calories read.
        val total = runCatching {
            val resp = client.readRecords(ReadRecordsRequest(TotalCaloriesBurnedRecord::class, range))
            resp.records.sumOf { it.energy.inKilocalories }
        }.getOrDefault(0.0)
        // Total is used whenever its sum is positive; active calories are read only when total is
        // 0 or its read failed.
        if (total > 0) return total.toInt()
        val active = runCatching {
            client.readRecords(ReadRecordsRequest(ActiveCaloriesBurnedRecord::class, range))
                .records.sumOf { it.energy.inKilocalories }
        }.getOrDefault(0.0)
        return if (active > 0) active.toInt() else null
    }

    /// Cycling cadence as (tSec, rpm) over the window.
    private suspend fun readCyclingCadence(client: HealthConnectClient, range: TimeRangeFilter,
                                           startMs: Long): List<Pair<Int, Int>> = runCatching {
        // Timestamps become seconds since start, clamped at 0, and are sorted because the merge
        // scans forward only.
        client.readRecords(ReadRecordsRequest(CyclingPedalingCadenceRecord::class, range))
            .records.flatMap { it.samples }
            .map { (((it.time.toEpochMilli() - startMs) / 1000).toInt().coerceAtLeast(0)) to it.revolutionsPerMinute.toInt() }
            .sortedBy { it.first }
    }.getOrDefault(emptyList())

    /// Walking/running cadence (steps/min = spm) as (tSec, spm) over the window.
    private suspend fun readStepsCadence(client: HealthConnectClient, range: TimeRangeFilter,
                                         startMs: Long): List<Pair<Int, Int>> = runCatching {
        client.readRecords(ReadRecordsRequest(StepsCadenceRecord::class, range))
            .records.flatMap { it.samples }
            .map { (((it.time.toEpochMilli() - startMs) / 1000).toInt().coerceAtLeast(0)) to it.rate.toInt() }
            .sortedBy { it.first }
    }.getOrDefault(emptyList())

    /// Cycling power (W) as (tSec, watts) over the window.
    private suspend fun readPower(client: HealthConnectClient, range: TimeRangeFilter,
                                  startMs: Long): List<Pair<Int, Int>> = runCatching {
        client.readRecords(ReadRecordsRequest(PowerRecord::class, range))
            .records.flatMap { it.samples }
            .map { (((it.time.toEpochMilli() - startMs) / 1000).toInt().coerceAtLeast(0)) to it.power.inWatts.toInt() }
            .sortedBy { it.first }
    }.getOrDefault(emptyList())

    /// Nearest-timestamp join of cadence samples onto recorded points (same shape as merge()).
    private fun mergeCadence(p: CreateActivityPayload, samples: List<Pair<Int, Int>>): CreateActivityPayload {
        // With no samples, the payload is returned as it is, without copying the points.
        if (samples.isEmpty()) return p
        val updated = p.points.toMutableList()
        var j = 0
        for (i in updated.indices) {
            val t = updated[i].t
            // j only moves forward, which relies on both points and samples being in ascending
            // time. On a tie the later sample wins: with samples at 0 s and 10 s, a point at 5 s
            // takes the 10 s sample. Points before the first sample or after the last one take
            // that end sample.
            while (j + 1 < samples.size && kotlin.math.abs(samples[j + 1].first - t) <= kotlin.math.abs(samples[j].first - t)) j++
            updated[i] = updated[i].copy(cad = samples[j].second)
        }
        return p.copy(points = updated)
    }

    /// Nearest-timestamp join of power samples onto recorded points (same shape as mergeCadence).
    private fun mergePower(p: CreateActivityPayload, samples: List<Pair<Int, Int>>): CreateActivityPayload {
        if (samples.isEmpty()) return p
        val updated = p.points.toMutableList()
        var j = 0
        for (i in updated.indices) {
            val t = updated[i].t
            // Same forward-only nearest scan as in mergeCadence; the tie goes to the later sample.
            while (j + 1 < samples.size && kotlin.math.abs(samples[j + 1].first - t) <= kotlin.math.abs(samples[j].first - t)) j++
            updated[i] = updated[i].copy(pow = samples[j].second)
        }
        return p.copy(points = updated)
    }

    private fun defaultTitle(context: Context, startMs: Long): String {
        // The hour is read in the device's default time zone. For example, 13:xx maps to
        // title_day, and 22:00 to 04:59 maps to title_night.
        val h = Calendar.getInstance().apply { timeInMillis = startMs }.get(Calendar.HOUR_OF_DAY)
        val rid = when {
            h in 5..10 -> R.string.title_morning
            h in 11..14 -> R.string.title_day
            h in 15..17 -> R.string.title_afternoon
            h in 18..21 -> R.string.title_evening
            else -> R.string.title_night
        }
        return context.getString(rid)
    }

    /// Great-circle distance in meters.
    private fun haversine(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Mean Earth radius in meters. A 0.001° change in latitude comes to about 111 m.
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1); val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLon / 2) * sin(dLon / 2)
        // The atan2 form of the haversine formula.
        return r * 2 * atan2(sqrt(a), sqrt(1 - a))
    }
}
