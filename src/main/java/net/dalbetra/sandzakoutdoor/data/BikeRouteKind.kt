/*
 * Pairs each bike route kind with a raw string value and a label string resource.
 */
package net.dalbetra.sandzakoutdoor.data

import androidx.annotation.StringRes
import net.dalbetra.sandzakoutdoor.R

enum class BikeRouteKind(val raw: String, @StringRes val labelRes: Int) {
    MTB("mtb", R.string.bike_kind_mtb),
    ROAD("road", R.string.bike_kind_road),
}
