/*
 * Gives UI code one place for theme values. colors reads whatever palette SandzakTheme provides.
 * category and sport map string keys to fixed colors that stay the same in light and dark mode.
 * Space and Radius hold dp scales.
 */
package net.dalbetra.sandzakoutdoor.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Theme namespace: current app colors, category and sport colors, and the spacing
 * (Theme.Space) and corner radius (Theme.Radius) scales.
 */
object Theme {
    /**
     * Reading a CompositionLocal needs a composable context, hence the getter annotation. Outside
     * SandzakTheme this yields the default dark palette.
     */
    @get:Composable
    val colors: AppColors
        get() = LocalAppColors.current

    /**
     * Matching is exact and case-sensitive. Unknown keys, such as "Camp", fall back to 0x27C06B,
     * the same green as "trailhead".
     */
    fun category(c: String): Color = when (c) {
        "viewpoint" -> color(0xC084FC)
        "picnic", "izlet" -> color(0xF2B33E)
        "spring" -> color(0x2FD3B6)
        "pecanje" -> color(0x2E9E8F)
        "kupanje" -> color(0x2BB3F0)
        "waterfall" -> color(0x35C7E6)
        "hut" -> color(0xB07A4E)
        "camp" -> color(0x6FCF52)
        "cave" -> color(0x8A8DA8)
        "peak" -> color(0x9AA6A0)
        "slika" -> color(0xE879A6)
        "trailhead" -> color(0x27C06B)
        "via_ferrata" -> color(0xFF6B3D)
        "swim_lake" -> color(0x3B82F6)
        "running" -> color(0xEF4444)
        "swim_river" -> color(0x4FB0F2)
        else -> color(0x27C06B)
    }

    /**
     * "bike" and "mtb" share a color. Unknown sports get the same green as the fallback in
     * category.
     */
    fun sport(s: String): Color = when (s) {
        "hike" -> color(0xF2B33E)
        "walk" -> color(0x4FB0F2)
        "bike", "mtb" -> color(0x27C06B)
        "road" -> color(0x3B82F6)
        "run" -> color(0xFF6B3D)
        "via_ferrata" -> color(0xC084FC)
        else -> color(0x27C06B)
    }

    /** Spacing scale. */
    object Space {
        /**
         * Steps grow by 4dp up to lg, then by 8dp.
         */
        val xs = 4.dp
        val sm = 8.dp
        val md = 12.dp
        val lg = 16.dp
        val xl = 24.dp
        val xxl = 32.dp
    }

    /** Corner-radius scale. */
    object Radius {
        val card = 16.dp
        val chip = 12.dp
        /**
         * Far larger than typical component heights, so corners round fully into a pill shape.
         */
        val pill = 999.dp
    }
}
