/*
 * Shows one photo from a pager full screen and lets the user zoom and pan it. The page index picks
 * the URL. Each photo keeps its own scale and offset in remembered state; two pointer handlers
 * update that state, and a graphics layer applies it at draw time, so the image changes without
 * relayout.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/**
 * The page must be a valid index into urls, or the lookup throws.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PagerScope.ZoomablePhotoPage(urls: List<String>, page: Int) =
    ZoomablePhoto(urls[page])

/** A photo that zooms with a pinch (up to 4x) and pans while zoomed; a double tap zooms in or back out. */
@Composable
internal fun ZoomablePhoto(url: String) {
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    AsyncImage(
        model = url,
        contentDescription = null,
        contentScale = ContentScale.Fit,
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // A double tap toggles between 1x and a fixed 2.5x and recenters each time. For
                // example, at 3x it goes back to 1x.
                detectTapGestures(onDoubleTap = {
                    scale = if (scale > 1f) 1f else 2.5f
                    offset = Offset.Zero
                })
            }
            .pointerInput(Unit) {
                detectTransformGestures { _, pan, zoom, _ ->
                    scale = (scale * zoom).coerceIn(1f, 4f)
                    // Back at 1x the pan is dropped, so the unzoomed photo returns to its fitted
                    // position.
                    offset = if (scale == 1f) Offset.Zero else offset + pan
                }
            }
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                translationX = offset.x
                translationY = offset.y
            },
    )
}
