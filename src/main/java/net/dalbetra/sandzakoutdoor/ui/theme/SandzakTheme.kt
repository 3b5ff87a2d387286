/*
 * Builds the app palette for light or dark mode and installs it, with a Material 3 color scheme
 * and typography, around composable content. appColors resolves each palette slot by choosing the
 * light or dark hex value through dyn. SandzakTheme maps those slots onto Material's color roles
 * and also provides the same AppColors object through LocalAppColors, so Material components and
 * Theme.colors read one palette. Typography keeps Material's default sizes and weights, only
 * switching every style to the rounded font family.
 */
package net.dalbetra.sandzakoutdoor.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

/**
 * Without a surrounding SandzakTheme, readers get the dark palette. A static local makes a change
 * of value recompose the whole provided subtree instead of tracking individual reads.
 */
val LocalAppColors = staticCompositionLocalOf { appColors(true) }

/** Opaque color from a 0xRRGGBB value. */
fun color(hex: Long): Color = Color(0xFF000000 or hex)

/**
 * Picks darkV in dark mode, otherwise light, then forces full opacity; for example 0x0E1311 in
 * dark mode becomes 0xFF0E1311. appColors passes these results positionally, so reordering its
 * arguments moves colors between AppColors slots.
 */
private fun dyn(dark: Boolean, light: Long, darkV: Long): Color =
    color(if (dark) darkV else light)

/** Resolves every semantic slot for the given scheme. */
fun appColors(dark: Boolean): AppColors = AppColors(
    dark,
    dyn(dark, light = 0xF4F7F2, darkV = 0x0E1311),
    dyn(dark, light = 0xFFFFFF, darkV = 0x18211C),
    dyn(dark, light = 0xE7EEE7, darkV = 0x223029),
    dyn(dark, light = 0xD5DED7, darkV = 0x2E3C34),
    dyn(dark, light = 0xAEDB3A, darkV = 0xC6F24E),
    dyn(dark, light = 0xAEDB3A, darkV = 0xC6F24E),
    dyn(dark, light = 0x1FA259, darkV = 0x27C06B),
    dyn(dark, light = 0x10210A, darkV = 0x10210A),
    dyn(dark, light = 0x14201A, darkV = 0xF1F5F2),
    dyn(dark, light = 0x4C5E53, darkV = 0x9BB0A4),
    dyn(dark, light = 0x7A8D80, darkV = 0x63776B),
    dyn(dark, light = 0xD83A2F, darkV = 0xFF5A4E),
    dyn(dark, light = 0xC07A16, darkV = 0xF2B33E),
)

@Composable
fun SandzakTheme(dark: Boolean, content: @Composable () -> Unit) {
    // Rebuilt on each recomposition, so flipping dark swaps the entire palette at once.
    val colors = appColors(dark)
    // Starts from Material's default scheme for the mode and overrides only the listed roles,
    // leaving every other role at Material's default. Material primary takes the app accent, and
    // secondary takes the app primary.
    val scheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = colors.accent,
        onPrimary = colors.onAccent,
        secondary = colors.primary,
        background = colors.bg,
        onBackground = colors.textPrimary,
        surface = colors.surface,
        onSurface = colors.textPrimary,
        surfaceVariant = colors.surfaceHi,
        onSurfaceVariant = colors.textSecondary,
        error = colors.danger,
        outline = colors.stroke,
    )
    // The provider wraps MaterialTheme so content sees both the app palette and the Material
    // scheme.
    CompositionLocalProvider(LocalAppColors provides colors) {
        MaterialTheme(colorScheme = scheme, typography = rounded(), content = content)
    }
}

private fun rounded(): Typography {
    val def = Typography()
    // Local helper that swaps only the font family and keeps size, weight and spacing from the
    // default style.
    fun TextStyle.r() = copy(fontFamily = AppType.rounded)
    return Typography(
        displayLarge = def.displayLarge.r(), displayMedium = def.displayMedium.r(), displaySmall = def.displaySmall.r(),
        headlineLarge = def.headlineLarge.r(), headlineMedium = def.headlineMedium.r(), headlineSmall = def.headlineSmall.r(),
        titleLarge = def.titleLarge.r(), titleMedium = def.titleMedium.r(), titleSmall = def.titleSmall.r(),
        bodyLarge = def.bodyLarge.r(), bodyMedium = def.bodyMedium.r(), bodySmall = def.bodySmall.r(),
        labelLarge = def.labelLarge.r(), labelMedium = def.labelMedium.r(), labelSmall = def.labelSmall.r(),
    )
}
