package net.dalbetra.sandzakoutdoor.data

import androidx.annotation.StringRes

import net.dalbetra.sandzakoutdoor.R

// What surface a route should prefer (separate from the per-segment [Surface]).
enum class SurfaceClass(val raw: String, @StringRes val labelRes: Int) {
    ROAD("road", R.string.surface_class_road),
    /**
     * Raw "mtb" matches Sport.MTB's raw value, but the two enums are parsed separately.
     */
    MTB("mtb", R.string.surface_class_mtb),
    MIXED("mixed", R.string.surface_class_mixed);

    /**
     * Returns null when raw matches no entry.
     */
    companion object { fun from(raw: String?) = entries.firstOrNull { it.raw == raw } }
}
