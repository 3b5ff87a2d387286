/*
 * Maps each place category between its stored string key and a string resource for its label, and
 * fixes which subset is offered as explore filters and in what order.
 */
package net.dalbetra.sandzakoutdoor.data

import androidx.annotation.StringRes
import net.dalbetra.sandzakoutdoor.R

/**
 * Every raw key below is distinct, so from() finds at most one entry for a key.
 */
enum class PlaceCategory(
    val raw: String,
    @StringRes val labelRes: Int,
) {
    VIA_FERRATA("via_ferrata", R.string.cat_via_ferrata),
    WATERFALL("waterfall", R.string.cat_waterfall),
    SPRING("spring", R.string.cat_spring),
    SWIM_LAKE("swim_lake", R.string.cat_swim_lake),
    SWIM_RIVER("swim_river", R.string.cat_swim_river),
    KUPANJE("kupanje", R.string.cat_kupanje),
    PECANJE("pecanje", R.string.cat_pecanje),
    IZLET("izlet", R.string.cat_izlet),
    SLIKA("slika", R.string.cat_slika),
    VIEWPOINT("viewpoint", R.string.cat_viewpoint),
    PEAK("peak", R.string.cat_peak),
    HUT("hut", R.string.cat_hut),
    CAMP("camp", R.string.cat_camp),
    CAVE("cave", R.string.cat_cave),
    RUNNING("running", R.string.cat_running),
    TRAILHEAD("trailhead", R.string.cat_trailhead);

    companion object {
        /**
         * Matches the key exactly and case-sensitively; a null, unknown or differently cased key
         * yields null instead of throwing.
         */
        fun from(raw: String?): PlaceCategory? = entries.firstOrNull { it.raw == raw }

        /** Categories offered as explore filters, in display order. */
        val exploreFilters: List<PlaceCategory> = listOf(
            WATERFALL,
            SWIM_LAKE, SWIM_RIVER, KUPANJE,
            RUNNING,
            IZLET, VIA_FERRATA,
            VIEWPOINT, PEAK,
            SPRING,
        )
    }
}
