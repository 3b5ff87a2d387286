/*
 * Maps each stored terrain string to its label resource and a hex colour, so saved segment data
 * can be turned back into constants that can be labelled and coloured.
 */
package net.dalbetra.sandzakoutdoor.data

import androidx.annotation.StringRes

import net.dalbetra.sandzakoutdoor.R

// A recorded segment's terrain. Same raw/label split as [Sport].
enum class Surface(
    val raw: String,
    @StringRes val labelRes: Int,
    // Display colour for the terrain.
    val hex: String,
) {
    ASPHALT("asphalt", R.string.surface_asphalt, "#F2811D"),
    GRAVEL("gravel", R.string.surface_gravel, "#E3B83A"),
    DIRT("dirt", R.string.surface_dirt, "#9A5B2E"),
    SINGLETRACK("singletrack", R.string.surface_singletrack, "#15803D"),
    COBBLE("cobble", R.string.surface_cobble, "#E3B83A"),
    WATER("water", R.string.surface_water, "#2FA4E6"),
    UNKNOWN("unknown", R.string.surface_unknown, "#9CA3AF");

    /**
     * The match is exact and case-sensitive, and a miss returns null rather than UNKNOWN; for
     * example, from("Gravel") and from(null) both give null.
     */
    companion object { fun from(raw: String?) = entries.firstOrNull { it.raw == raw } }
}
