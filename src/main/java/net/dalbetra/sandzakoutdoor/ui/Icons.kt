/*
 * Maps app values (sport names, place category strings, the visibility enum and direction strings)
 * to Material icon vectors, and builds a hands-clap vector from embedded path data. Each mapping
 * is a single when expression. The string-based ones fall back to a default icon for unrecognized
 * input, while the visibility mapping must cover every enum constant. handsClapIcon parses the
 * chosen path string into nodes and wraps them in a 24dp ImageVector whose viewport matches that
 * path. AppIcons calls it lazily, once per variant.
 */
package net.dalbetra.sandzakoutdoor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.DirectionsBike
import androidx.compose.material.icons.automirrored.filled.DirectionsRun
import androidx.compose.material.icons.automirrored.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Cottage
import androidx.compose.material.icons.filled.Hiking
import androidx.compose.material.icons.filled.Landscape
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.NorthEast
import androidx.compose.material.icons.filled.Park
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Pool
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.SouthEast
import androidx.compose.material.icons.filled.Terrain
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.filled.Water
import androidx.compose.material.icons.filled.Waves
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.data.Visibility as AppVisibility

/**
 * Sport.from yields a nullable Sport, and null takes the bike branch. With no else branch, the
 * when must name every Sport constant, so adding a constant will not compile until it gets a
 * branch here.
 */
fun sportIcon(sport: String): ImageVector = when (Sport.from(sport)) {
    Sport.MTB        -> Icons.AutoMirrored.Filled.DirectionsBike
    Sport.HIKE       -> Icons.Filled.Hiking
    Sport.WALK       -> Icons.AutoMirrored.Filled.DirectionsWalk
    Sport.RUN        -> Icons.AutoMirrored.Filled.DirectionsRun
    Sport.SWIM       -> Icons.Filled.Pool
    // Terrain is also the icon for the "cave" and "via_ferrata" categories in categoryIcon.
    Sport.VIA_FERRATA -> Icons.Filled.Terrain
    // Unknown sports, including "road", fall back to the bike icon.
    null             -> Icons.AutoMirrored.Filled.DirectionsBike
}

/**
 * Matching is exact and case-sensitive, so "Peak" or "peak " falls to else and shows Place, the
 * same icon as "trailhead". Several keys share an icon: Waves for "pecanje", "waterfall" and
 * "swim_river"; Park for "picnic" and "izlet"; Terrain for "cave" and "via_ferrata". The icon
 * alone therefore cannot tell these categories apart.
 */
fun categoryIcon(category: String): ImageVector = when (category) {
    "viewpoint"   -> Icons.Filled.Visibility
    "picnic"      -> Icons.Filled.Park
    "spring"      -> Icons.Filled.WaterDrop
    "pecanje"     -> Icons.Filled.Waves
    "kupanje"     -> Icons.Filled.Pool
    "waterfall"   -> Icons.Filled.Waves
    "hut"         -> Icons.Filled.Cottage
    "camp"        -> Icons.Filled.LocalFireDepartment
    "cave"        -> Icons.Filled.Terrain
    "peak"        -> Icons.Filled.Landscape
    "izlet"       -> Icons.Filled.Park
    "slika"       -> Icons.Filled.PhotoCamera
    "trailhead"   -> Icons.Filled.Place
    "via_ferrata" -> Icons.Filled.Terrain
    "swim_lake"   -> Icons.Filled.Water
    "running"     -> Icons.AutoMirrored.Filled.DirectionsRun
    "swim_river"  -> Icons.Filled.Waves
                        else          -> Icons.Filled.Place
}

/**
 * The AppVisibility alias is needed because Icons.Filled.Visibility is imported under the same
 * simple name. The when has no else, so each new visibility constant needs its own branch before
 * this compiles.
 */
fun visibilityIcon(v: AppVisibility): ImageVector = when (v) {
    AppVisibility.PUBLIC    -> Icons.Filled.Public
    AppVisibility.FOLLOWERS -> Icons.Filled.People
    AppVisibility.PRIVATE   -> Icons.Filled.Lock
}

/** Direction glyph: compass-style point arrows for ascent (∧) and descent (∨),
 *  right arrow for flat. Anything other than "descent" or "flat" gets the ascent arrow. */
fun directionIcon(direction: String): ImageVector = when (direction) {
    "ascent" -> Icons.Filled.NorthEast
    "descent" -> Icons.Filled.SouthEast
    "flat" -> Icons.AutoMirrored.Filled.ArrowForward
    else -> Icons.Filled.NorthEast
}

/**
 * Path data for the filled (512-unit viewport) and outlined (24-unit viewport)
 * hands-clap glyphs used by [handsClapIcon].
 */
private const val HandsClapFillPath =
    "M336,16v64c0,8.8 -7.2,16 -16,16s-16,-7.2 -16,-16V16c0,-8.8 7.2,-16 16,-16s16,7.2 16," +
        "16zM237.3,23.1l32,48c4.9,7.4 2.9,17.3 -4.4,22.2s-17.3,2.9 -22.2,-4.4l-32," +
        "-48c-4.9,-7.4 -2.9,-17.3 4.4,-22.2s17.3,-2.9 22.2,4.4zM135,119c9.4,-9.4 24.6," +
        "-9.4 33.9,0l123.8,123.7c10.1,10.1 27.3,2.9 27.3,-11.3V192c0,-17.7 14.3," +
        "-32 32,-32s32,14.3 32,32v153.6c0,57.1 -30,110 -78.9,139.4c-64,38.4 -145.8," +
        "28.3 -198.5,-24.4L7,361c-9.4,-9.4 -9.4,-24.6 0,-33.9s24.6,-9.4 33.9,0l53," +
        "53c6.1,6.1 16,6.1 22.1,0s6.1,-16 0,-22.1l-93,-93c-9.4,-9.4 -9.4," +
        "-24.6 0,-33.9s24.6,-9.4 33.9,0l93,93c6.1,6.1 16,6.1 22.1," +
        "0s6.1,-16 0,-22.1L55,185c-9.4,-9.4 -9.4,-24.6 0,-33.9s24.6,-9.4 33.9," +
        "0l117,117c6.1,6.1 16,6.1 22.1,0s6.1,-16 0,-22.1l-93,-93c-9.4,-9.4 -9.4," +
        "-24.6 0,-33.9zM433.1,486.9c-24.2,14.5 -50.9,22.1 -77.7,23.1c48.1," +
        "-39.6 76.6,-99 76.6,-162.4v-98.1c8.2,-0.1 16,-6.4 16,-16v-39.4c0," +
        "-17.7 14.3,-32 32,-32s32,14.3 32,32v153.6c0,57.1 -30,110 -78.9," +
        "139.4zM424.9,20.7c7.4,4.9 9.3,14.8 4.4,22.2l-32,48c-4.9,7.4 -14.8," +
        "9.3 -22.2,4.4s-9.3,-14.8 -4.4,-22.2l32,-48c4.9,-7.4 14.8,-9.3 22.2,-4.4z"

/**
 * Only handsClapIcon reads this string, and its coordinates assume the 24-unit viewport set there.
 * Changing the path's coordinate space means changing that viewport too.
 */
private const val HandsClapOutlinePath =
    "M7.9,21.47a6.09,6.09 0,0 1,-1.72 -6.63l2.13,-5.93a0.765,0.765 0," +
        "0 1,1.38 -0.13l0.31,0.55c0.24,0.39 0.29,0.87 0.14,1.3l-0.98,2.74 0.43," +
        "0.38L15.55,7c0.35,-0.4 0.95,-0.44 1.36,-0.09 0.39,0.35 0.43,0.96 0.09,1.35l-4.45," +
        "5.03 0.58,0.51 5.45,-6.18c0.35,-0.4 0.96,-0.44 1.35,-0.09 0.4,0.35 0.44,0.97 0.07,1.36l-5.44," +
        "6.18 0.58,0.51 4.69,-5.32c0.35,-0.4 0.96,-0.44 1.35,-0.09s0.44,0.96 0.09," +
        "1.33l-4.69,5.34 0.57,0.51 3.17,-3.59c0.35,-0.4 0.96,-0.44 1.36,-0.09s0.43," +
        "0.96 0.08,1.33l-5.2,5.92a6.13,6.13 0,0 1,-8.66 0.55m3.69,-12.25L14.43," +
        "6c0.24,-0.27 0.54,-0.5 0.87,-0.63l0.38,-0.78a0.947,0.947 0,0 0,-0.44 -1.28 0.964," +
        "0.964 0,0 0,-1.28 0.44l-2.51,5.14c0.05,0.11 0.11,0.22 0.14,0.33M11,8v0.05l2.78,-5.67a0.965," +
        "0.965 0,0 0,-0.45 -1.28 0.95,0.95 0,0 0,-1.28 0.44L9.41,6.95c0.65,0.11 1.22,0.48 1.59," +
        "1.05m-6.23,6.33L6.9,8.4c0.27,-0.75 0.9,-1.26 1.65,-1.43l2.14,-4.39a0.96,0.96 0,0 0," +
        "-0.44 -1.28 0.95,0.95 0,0 0,-1.28 0.44L5,9.84l-0.5,-0.25 0.21,-2.91c0.04,-0.45 -0.14," +
        "-0.9 -0.46,-1.22L3.79,5c-0.47,-0.43 -1.24,-0.14 -1.29,0.5L2,11.79c-0.13,2.04 0.77,3.99 2.35," +
        "5.21c-0.02,-0.88 0.11,-1.79 0.42,-2.67"

/**
 * Hands-clap vector; `filled` picks the solid or the outlined path, each filled black.
 */
internal fun handsClapIcon(filled: Boolean): ImageVector {
    // The same filled flag also picks the name and viewport below. Keeping all three keyed on one
    // flag stops a path from being drawn in the other path's coordinate space.
    val data = if (filled) HandsClapFillPath else HandsClapOutlinePath
    // Parsing runs on every call. AppIcons wraps both variants in lazy, so through AppIcons each
    // string is parsed at most once. Any other internal caller reparses the string each time.
    val nodes: List<PathNode> = PathParser().parsePathString(data).toNodes()
    // The viewport is scaled onto the 24dp default size, so for the filled path 512 units span
    // 24dp, about 21.3 units per dp, while the outline maps one unit to one dp. The single path is
    // filled black, and no other color is set in the vector.
    return ImageVector.Builder(
        name = if (filled) "HandsClapFill" else "HandsClap",
        // The filled path uses a 512-unit viewport, the outlined one a 24-unit viewport;
        // both render at 24dp.
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = if (filled) 512f else 24f,
        viewportHeight = if (filled) 512f else 24f,
    ).addPath(
        pathData = nodes,
        fill = SolidColor(Color.Black),
    ).build()
}
