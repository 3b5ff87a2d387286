package net.dalbetra.sandzakoutdoor.data

import androidx.annotation.StringRes
import net.dalbetra.sandzakoutdoor.R

/**
 * How the app appears. [SYSTEM] follows the device light/dark setting; LIGHT/DARK override it.
 * Identified by its [raw] string.
 */
enum class AppAppearance(val raw: String, @StringRes val labelRes: Int) {
    /**
     * Changing any raw string makes from() map the old string to SYSTEM.
     */
    SYSTEM("system", R.string.appearance_system),
    LIGHT("light", R.string.appearance_light),
    DARK("dark", R.string.appearance_dark),
    ;

    /**
     * Lookup compares raw exactly and is case-sensitive, so "Dark" or null both resolve to SYSTEM.
     */
    companion object {
        /** Looks up [raw]; unknown or missing values fall back to [SYSTEM]. */
        fun from(raw: String?): AppAppearance = entries.firstOrNull { it.raw == raw } ?: SYSTEM
    }
}
