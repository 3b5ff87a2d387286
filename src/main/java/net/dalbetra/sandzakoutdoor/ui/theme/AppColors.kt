package net.dalbetra.sandzakoutdoor.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Role-based app colors.
 */
@Immutable
data class AppColors(
    val isDark: Boolean,

    // backgrounds
    val bg: Color,              // deepest layer
    val surface: Color,         // cards, tiles
    val surfaceHi: Color,       // elevated surfaces
    val stroke: Color,          // dividers

    // brand layer
    val primary: Color,
    val accent: Color,
    val forest: Color,

    // type
    val onAccent: Color,        // content shown on accent
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,

    // semantic
    val danger: Color,
    val warning: Color,
)
