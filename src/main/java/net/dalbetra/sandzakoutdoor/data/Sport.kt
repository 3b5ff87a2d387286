package net.dalbetra.sandzakoutdoor.data

import androidx.annotation.StringRes

import net.dalbetra.sandzakoutdoor.R

/**
 * Sport types. [raw] is the stored value, [labelRes] the local label.
 */
enum class Sport(val raw: String, @StringRes val labelRes: Int) {
    MTB("mtb", R.string.sport_mtb),
    HIKE("hike", R.string.sport_hike),
    WALK("walk", R.string.sport_walk),
    RUN("run", R.string.sport_run),
    SWIM("swim", R.string.sport_swim),
    VIA_FERRATA("via_ferrata", R.string.sport_via_ferrata);

    /** Highest plausible speed for the sport, in m/s. */
    val maxPlausibleSpeedMs: Double
        get() = when (this) {
            // As a worked example, 30 m/s is 108 km/h and 4 m/s is 14.4 km/h.
            MTB -> 30.0
            RUN -> 6.0
            HIKE, WALK -> 4.0
            SWIM -> 2.5
            VIA_FERRATA -> 3.0
        }

    /**
     * Auto-pause applies only to MTB, even when the autoPause setting is on.
     */
    val allowsAutoPause: Boolean get() = this == MTB
    val isCycling: Boolean get() = this == MTB

    /**
     * Returns null for an unknown or null raw value, with no fallback sport.
     */
    companion object { fun from(raw: String?) = entries.firstOrNull { it.raw == raw } }
}
