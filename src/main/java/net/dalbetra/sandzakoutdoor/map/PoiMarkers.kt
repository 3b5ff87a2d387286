/*
 * Builds one tinted square bitmap per place category inside composition, then registers those
 * bitmaps as style images and adds a symbol layer over the "poi" source. The composable must run
 * first, and its map is passed to the Style extension once the style has loaded.
 */
package net.dalbetra.sandzakoutdoor.map

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.ui.categoryIcon
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer

/**
 * Rasterises each category's vector icon into a tinted bitmap, keyed by the category's raw
 * name, so they can be registered as map images and referenced from the "poi" symbol layer
 * through a per-feature `icon` property.
 */
@Composable
fun rememberCategoryMarkers(): Map<String, Bitmap> {
    val density = LocalDensity.current
    // Side length in pixels, e.g. 30dp at density 2.0 gives 60px.
    val sizePx = with(density) { 30.dp.roundToPx() }

    // Iterates the enum in fixed order, so the remember calls keep stable slots across
    // recompositions.
    return PlaceCategory.entries.associate { category ->
        val painter = rememberVectorPainter(categoryIcon(category.raw))
        val tint = Theme.category(category.raw)
        // Redraws only when category, tint or pixel size change; otherwise the cached bitmap is
        // reused.
        val bitmap = remember(category, tint, sizePx) {
            ImageBitmap(sizePx, sizePx).also { out ->
                CanvasDrawScope().draw(
                    Density(density.density),
                    LayoutDirection.Ltr,
                    Canvas(out),
                    Size(sizePx.toFloat(), sizePx.toFloat())
                ) {
                    // The tint filter recolours every opaque pixel of the icon with the category
                    // colour.
                    with(painter) { draw(size, colorFilter = ColorFilter.tint(tint)) }
                }
            }.asAndroidBitmap()
        }
        category.raw to bitmap
    }
}

fun Style.addPoiIconLayer(markers: Map<String, Bitmap>) {
    // Each bitmap is stored under "poi-" plus the category's raw name.
    markers.forEach { (raw, bitmap) -> addImage("poi-$raw", bitmap) }
    // Needs a source named "poi" already in the style. Each feature's icon property picks the
    // image by name, overlap settings draw every icon even when they collide, and 0.7 scales a
    // 60px bitmap to 42px.
    addLayer(
        SymbolLayer("poi-dots", "poi").withProperties(
            PropertyFactory.iconImage(Expression.get("icon")),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconIgnorePlacement(true),
            PropertyFactory.iconSize(0.7f),
        )
    )
}
