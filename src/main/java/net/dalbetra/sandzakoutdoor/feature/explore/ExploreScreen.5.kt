package net.dalbetra.sandzakoutdoor.feature.explore

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.map.ExploreMapCamera
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
private fun EditMapButton(icon: ImageVector, enabled: Boolean = true, onClick: () -> Unit) {
    val c = Theme.colors
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(34.dp)
            .background(c.surface.copy(alpha = if (enabled) 0.92f else 0.5f), CircleShape),
        enabled = enabled
    ) {
        // When disabled, the button dims in two ways. The background drops to 0.5 alpha and the
        // tint switches to textTertiary.
        Icon(icon, contentDescription = null, tint = if (enabled) c.textPrimary else c.textTertiary,
            modifier = Modifier.size(18.dp))
    }
}

@Composable
private fun MapZoomControls(camera: ExploreMapCamera, modifier: Modifier = Modifier) {
    val c = Theme.colors
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Buttons stack top to bottom in this order, 8dp apart. The third button resets the view
        // rather than zooming.
        MapZoomButton(icon = Icons.Default.Add, colors = c, onClick = camera::zoomIn)
        MapZoomButton(icon = Icons.Default.Remove, colors = c, onClick = camera::zoomOut)
        MapZoomButton(icon = Icons.Default.AspectRatio, colors = c, onClick = camera::resetView)
    }
}

@Composable
private fun MapZoomButton(icon: ImageVector, colors: AppColors, onClick: () -> Unit) {
    val c = colors
    // Clip comes before background and clickable so that both the fill and the touch ripple stay
    // inside the circle rather than the square bounds.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(c.surface.copy(alpha = 0.92f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = c.textPrimary.copy(alpha = 0.82f),
            modifier = Modifier.size(18.dp)
        )
    }
}

private fun countLabel(context: Context, layer: ExploreLayer, routeCount: Int, placeCount: Int): String {
    // With no else branch, each ExploreLayer value needs its own case here. The ALL string takes
    // two format arguments, routes first and then places. The other two strings take one count
    // each.
    return when (layer) {
        ExploreLayer.ALL -> context.getString(R.string.explore_count_all, routeCount, placeCount)
        ExploreLayer.ROUTES -> context.getString(R.string.explore_count_routes, routeCount)
        ExploreLayer.PLACES -> context.getString(R.string.explore_count_places, placeCount)
    }
}
