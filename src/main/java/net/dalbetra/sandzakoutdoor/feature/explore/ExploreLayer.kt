package net.dalbetra.sandzakoutdoor.feature.explore

import androidx.annotation.StringRes
import net.dalbetra.sandzakoutdoor.R

/** Koji tipovi tačaka žive na interaktivnoj karti. */
internal enum class ExploreLayer(@StringRes val labelRes: Int) {
    /**
     * Entry order fixes ordinal and values() order; reordering changes both.
     */
    ALL(R.string.explore_layer_all),
    ROUTES(R.string.explore_layer_routes),
    PLACES(R.string.explore_layer_places),
}
