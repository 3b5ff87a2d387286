/*
 * Pairs each marker kind's raw string with a string-resource label and looks kinds up by raw
 * value.
 */
package net.dalbetra.sandzakoutdoor.data

import net.dalbetra.sandzakoutdoor.R

enum class MarkerKind(val raw: String, val labelRes: Int) {
    HOUSE("house", R.string.marker_house),
    HAZARD("hazard", R.string.marker_hazard),
    WATER("water", R.string.marker_water),
    SHELTER("shelter", R.string.marker_shelter),
    GATE("gate", R.string.marker_gate),
    VIEWPOINT("viewpoint", R.string.marker_viewpoint);

    companion object {
        /**
         * Exact, case-sensitive match on raw; null or unknown input returns null instead of
         * throwing.
         */
        fun from(raw: String?): MarkerKind? = entries.firstOrNull { it.raw == raw }
    }
}
