/*
 * Holds a finished recording's totals and track points in a form kotlinx.serialization can store,
 * so RecordingDraftStore can write it to disk and read it back. toPayload turns it into the upload
 * payload, working out the average speed and a localized time-of-day title.
 */
package net.dalbetra.sandzakoutdoor.record

import android.content.Context
import java.time.Instant
import java.util.Calendar
import kotlinx.serialization.Serializable
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload
import net.dalbetra.sandzakoutdoor.data.PointPayload

@Serializable
data class RecordingDraft(
    val sport: String,
    val startMs: Long,
    val elapsedS: Int,
    val movingS: Int,
    val distanceM: Double,
    val elevGainM: Double,
    val elevLossM: Double,
    val maxSpeedMs: Double,
    val batterySaver: Boolean = false,
    val points: List<PointPayload>,
) {
    /** Builds the upload payload from this draft. */
    fun toPayload(context: Context): CreateActivityPayload {
        // Average speed uses moving time, not elapsed time: 9000 m over 3600 moving seconds gives
        // 2.5 m/s. Zero moving time gives 0.0 instead of Infinity or NaN.
        val avgSpeed = if (movingS > 0) distanceM / movingS else 0.0
        // Title picked from the local start hour
        // (morning 5-11, day 11-15, afternoon 15-18, evening 18-22, night 22-5).
        val hour = Calendar.getInstance()
            .apply { timeInMillis = startMs }
            .get(Calendar.HOUR_OF_DAY)
        // Example: a start at 10:59 local time gives hour 10, which is morning, and 04:30 falls
        // through to night.
        val timeKey = when (hour) {
            in 5..10 -> R.string.title_morning
            in 11..14 -> R.string.title_day
            in 15..17 -> R.string.title_afternoon
            in 18..21 -> R.string.title_evening
            else -> R.string.title_night
        }
        // startedAt is an ISO-8601 UTC string, while the title uses the device-local hour.
        return CreateActivityPayload(
            title = context.getString(timeKey),
            sport = sport,
            startedAt = Instant.ofEpochMilli(startMs).toString(),
            elapsedS = elapsedS,
            movingS = movingS,
            distanceM = distanceM,
            elevGainM = elevGainM,
            elevLossM = elevLossM,
            avgSpeedMs = avgSpeed,
            maxSpeedMs = maxSpeedMs,
            points = points,
        )
    }
}
