/*
 * Draws a row whose content slides left under a horizontal drag to uncover a strip of action
 * buttons fixed at its right edge. One Animatable holds the content's horizontal offset in pixels,
 * between minus the strip's width and zero. Drags snap the offset, while drag release and taps
 * animate it, and the content's offset modifier reads it during placement. Tapping an action
 * starts the close animation and runs that action's onClick at once, without waiting for the row
 * to close.
 */
package net.dalbetra.sandzakoutdoor.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import kotlin.math.roundToInt

@Composable
fun SwipeableRow(actions: List<SwipeAction>, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val density = LocalDensity.current
    val actionWidth = 76.dp
    // Fully open means shifted left by the whole strip: three actions on a density 2.0 screen give
    // 3 × 76 × 2 = 456 px, so the offset stays within -456..0.
    val openPx = with(density) { (actionWidth * actions.size).toPx() }
    // Kept across recompositions and starts at 0, the closed position.
    val offset = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()

    // Clipping to the card shape keeps the action strip and the shifted content inside the rounded
    // corners.
    Box(modifier = modifier.clip(RoundedCornerShape(Theme.Radius.card))) {
        // matchParentSize gives the strip the content's size without changing the row's measured
        // size, so the actions sit behind the right end of the content.
        Row(modifier = Modifier.matchParentSize(), horizontalArrangement = Arrangement.End) {
            actions.forEach { action ->
                Box(
                    Modifier
                        .width(actionWidth)
                        .fillMaxHeight()
                        .background(action.color)
                        .clickable { scope.launch { offset.animateTo(0f) }; action.onClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(action.icon, contentDescription = action.title, tint = Color.White)
                        Text(action.title, color = Color.White, style = AppType.caption)
                    }
                }
            }
        }
        // Placed after the action strip, so this box is drawn on top and hides the actions until
        // it is shifted left.
        Box(
            Modifier
                .offset { IntOffset(offset.value.roundToInt(), 0) }
                .draggable(
                    rememberDraggableState { delta ->
                        scope.launch { offset.snapTo((offset.value + delta).coerceIn(-openPx, 0f)) }
                    },
                    Orientation.Horizontal,
                    // Settle fully open past the halfway point, otherwise close
                    onDragStopped = { offset.animateTo(if (offset.value < -openPx / 2) -openPx else 0f) }
                )
        ) {
            content()
            // While open, a tap on the content closes the row instead of reaching the content
            if (offset.value < -openPx / 2) {
                // Added after content, so this overlay sits above it and receives the tap.
                Box(Modifier.matchParentSize().clickable { scope.launch { offset.animateTo(0f) } })
            }
        }
    }
}
