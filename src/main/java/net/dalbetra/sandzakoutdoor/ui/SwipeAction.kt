package net.dalbetra.sandzakoutdoor.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** A swipe-revealed row action. */
data class SwipeAction(
    val title: String,
    val icon: ImageVector,
    val color: Color,
    val onClick: () -> Unit,
)
