/*
 * Turns metre, second, metre-per-second and ISO-8601 timestamp values into short display strings,
 * always formatting with Locale.US so decimals use a dot.
 */
package net.dalbetra.sandzakoutdoor.data

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object Fmt {
    private val dateFmt = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)
    private val dateTimeFmt = DateTimeFormatter.ofPattern("MMM d, yyyy HH:mm", Locale.US)

    /**
     * Values of 1000 or more are shown as kilometres with one decimal: 1534 gives "1.5".
     * distanceUnit uses the same threshold, so the two stay in step.
     */
    fun distance(m: Double): String = if (m >= 1000) {
        "%.1f".format(Locale.US, m / 1000)
    } else {
        "%.0f".format(Locale.US, m)
    }

    fun distanceUnit(m: Double): String = if (m >= 1000) "km" else "m"

    fun duration(s: Int): String {
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        // For example, 3725 gives h=1, m=2, sec=5, so "1:02:05". Under an hour, the hours field is
        // dropped.
        return if (h > 0) "%d:%02d:%02d".format(Locale.US, h, m, sec)
               else "%d:%02d".format(Locale.US, m, sec)
    }

    /**
     * A null value gives a dash. Multiplying by 3.6 converts m/s to km/h.
     */
    fun speedKmh(ms: Double?): String =
        if (ms == null) "–" else "%.1f".format(Locale.US, ms * 3.6)

    fun elevation(m: Double): String = "%.0f".format(Locale.US, m)

    /**
     * A string that cannot be parsed is returned unchanged instead of throwing.
     */
    fun date(iso: String): String = runCatching {
        OffsetDateTime.parse(iso).format(dateFmt)
    }.getOrDefault(iso)

    fun dateTime(iso: String): String = runCatching {
        OffsetDateTime.parse(iso).format(dateTimeFmt)
    }.getOrDefault(iso)
}
