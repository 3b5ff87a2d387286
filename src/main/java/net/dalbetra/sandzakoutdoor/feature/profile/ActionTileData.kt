/*
 * Groups the title, icon and click callback for one profile action tile.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.ui.graphics.vector.ImageVector

internal class ActionTileData(
    val title: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
)
