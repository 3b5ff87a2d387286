/*
 * Describes one bottom-bar tab: its navigation route, label string resource and icon.
 */
package net.dalbetra.sandzakoutdoor

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

internal data class Tab(val route: String, @StringRes val labelRes: Int, val icon: ImageVector)
