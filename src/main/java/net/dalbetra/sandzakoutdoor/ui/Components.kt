/*
 * Shared Jetpack Compose building blocks used across screens: an accent button, a bordered card, a
 * number readout, filter chips, a bike-type tag, avatars, the brand lockup and an uppercase
 * section label. Every piece reads its colors from Theme.colors and its sizes from Theme.Space,
 * Theme.Radius and AppType, so a change to the theme restyles all of them. StatView is the only
 * piece that keeps state: a remembered text scale that its own layout callback lowers. Avatar
 * chooses between a remote photo loaded by Coil and InitialAvatar.
 */
package net.dalbetra.sandzakoutdoor.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// ========== BUTTONS & CHIPS ==========

/** Full-width accent call-to-action button; shows a spinner instead of the label while loading. */
@Composable
fun PrimaryButton(
    title: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    loading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val c = Theme.colors
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Theme.Radius.chip))
                .background(c.accent)
                .clickable(enabled = enabled && !loading, onClick = onClick)
                .padding(vertical = Theme.Space.lg),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Loading takes priority over the icon, so a button with both set shows only the spinner.
        // The icon only appears next to the title when the button is not loading.
        when {
            loading ->
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = c.onAccent,
                    strokeWidth = 2.dp,
                )
            icon != null ->
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier.padding(end = Theme.Space.sm).size(20.dp),
                    tint = c.onAccent,
                )
        }
        // The title is dropped while loading, which leaves the spinner centred by itself. Because
        // clickable is also disabled while loading, repeated taps during loading do nothing.
        if (!loading) {
            Text(title, color = c.onAccent, style = AppType.headline)
        }
    }
}

/** Surface container with a hairline border. */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val c = Theme.colors
    // Clipping comes before the background so the fill follows the rounded corners. The border
    // uses the same shape, and the padding is applied last so the content sits inside the border.
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(Theme.Radius.card))
                .background(c.surface)
                .border(1.dp, c.stroke, RoundedCornerShape(Theme.Radius.card))
                .padding(Theme.Space.lg),
    ) { content() }
}

/**
 * A number with a small caption under it.
 *
 * The value and unit are set as two separate spans inside one single-line Text.
 * If the line overflows at full size, both the number and unit are shrunk
 * proportionally until it fits, rather than letting it clip.
 */
@Composable
fun StatView(
    value: String,
    unit: String,
    label: String,
    modifier: Modifier = Modifier,
) {
    val c = Theme.colors
    Column(modifier = modifier) {
        // 1.0 at full size, shrinking down to a floor of 0.4x if needed. Resets
        // whenever the value or unit changes.
        val scale = remember(value, unit) { mutableFloatStateOf(1f) }
        // The string is rebuilt on every recomposition and reads scale.floatValue. When
        // onTextLayout lowers the scale, the state write triggers another composition and layout,
        // so the text keeps shrinking until it fits or reaches the floor.
        val annotated = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = c.textPrimary,
                    fontSize = AppType.stat.fontSize * scale.floatValue,
                ),
            ) { append(value) }
            // An empty unit skips the second span entirely, so no trailing space is added to the
            // value.
            if (unit.isNotEmpty()) {
                withStyle(
                    SpanStyle(
                        color = c.textSecondary,
                        fontSize = AppType.caption.fontSize * scale.floatValue,
                    ),
                ) { append(" $unit") }
            }
        }
        // With softWrap off and a single line, a value that is too wide cannot wrap.
        // hasVisualOverflow therefore reports horizontal overflow, and that is the signal the
        // shrinking loop depends on.
        Text(
            text = annotated,
            modifier = Modifier.fillMaxWidth(),
            softWrap = false,
            maxLines = 1,
            onTextLayout = { result ->
                // Only step down here, never up; if it still overflows at the
                // floor, leave it.
                if (result.hasVisualOverflow && scale.floatValue > 0.4f) {
                    // Each overflowing layout removes 0.06, giving 1.0, 0.94, 0.88 and so on. The
                    // floor is reached after ten steps, so there are at most ten extra layouts.
                    // coerceAtLeast pins float rounding to exactly 0.4, so the guard above then
                    // stops the loop.
                    scale.floatValue = (scale.floatValue - 0.06f).coerceAtLeast(0.4f)
                }
            },
        )
        // The label is uppercased at render time with Kotlin's locale-invariant uppercase(), so
        // callers can pass it in any case.
        Text(
            label.uppercase(),
            color = c.textTertiary,
            style = AppType.overline.copy(letterSpacing = 0.5.sp),
        )
    }
}

/** Filter/toggle chip (pill). */
@Composable
fun Chip(
    title: String,
    selected: Boolean = false,
    selectedColor: Color = Theme.colors.primary,
    icon: ImageVector? = null,
    onClick: (() -> Unit)? = null,
) {
    val c = Theme.colors
    // The background and click come after the clip, so both the fill and the ripple follow the
    // pill shape.
    Row(
        modifier =
            Modifier
                .clip(RoundedCornerShape(Theme.Radius.pill))
                .background(if (selected) selectedColor else c.surfaceHi)
                .then(
                    if (onClick != null) {
                        // Only a chip with a handler gets click behaviour. A chip without one
                        // stays inert and cannot be tapped.
                        Modifier.clickable(onClick = onClick)
                    } else {
                        // The empty Modifier keeps the chain unchanged when there is no handler.
                        Modifier
                    },
                )
                .padding(horizontal = Theme.Space.md, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and the text share one foreground color, so both switch together. A selected
        // chip uses onAccent even when the caller passes a custom selectedColor.
        val fg = if (selected) c.onAccent else c.textPrimary
        if (icon != null) {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.padding(end = 5.dp).size(13.dp),
                tint = fg,
            )
        }
        Text(
            title,
            color = fg,
            style = AppType.caption,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Short lowercase label for a bike-type tag. Returns null for a bike type that
 * should show no tag, so callers can skip rendering rather than show a
 * fallback.
 */
fun bikeTypeShortLabel(raw: String?): String? = when (raw) {
    "gravel" -> "gravel"
    "mtb" -> "mtb"
    "road" -> "road"
    "ebike" -> "e-bike"
    else -> null
}

/**
 * A compact, read-only outline tag showing a bike's discipline. Kept subtler
 * than [Chip] (no fill, hairline outline, tertiary text) so it reads as
 * supporting metadata rather than a control. Renders nothing for a bike type
 * [bikeTypeShortLabel] has no label for.
 */
@Composable
fun BikeTypeTag(bikeType: String?) {
    // Returning early from the composable emits nothing, so an unknown or null bike type leaves no
    // gap or placeholder in the layout.
    val label = bikeTypeShortLabel(bikeType) ?: return
    val c = Theme.colors
    // The border is applied before the padding, so the outline surrounds the padded text rather
    // than hugging the glyphs. The outline is the tertiary color at half alpha.
    Text(
        text = label,
        style = AppType.caption.copy(fontSize = 10.sp, fontWeight = FontWeight.SemiBold),
        color = c.textTertiary,
        modifier =
            Modifier
                .border(1.dp, c.textTertiary.copy(alpha = 0.5f), RoundedCornerShape(4.dp))
                .padding(horizontal = 5.dp, vertical = 1.dp),
    )
}

/** Icon-only toggle chip. */
@Composable
fun IconChip(
    icon: ImageVector,
    selected: Boolean = false,
    selectedColor: Color = Theme.colors.primary,
    onClick: () -> Unit,
) {
    val c = Theme.colors
    // The chip has a fixed 44 by 34 dp box whatever the icon, and the icon is centred in it. An
    // unselected icon is tinted textSecondary, while an unselected Chip uses textPrimary.
    Box(
        modifier =
            Modifier
                .clip(RoundedCornerShape(Theme.Radius.pill))
                .background(if (selected) selectedColor else c.surfaceHi)
                .clickable(onClick = onClick)
                .size(width = 44.dp, height = 34.dp),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (selected) c.onAccent else c.textSecondary,
        )
    }
}

// ========== AVATAR ==========

/** Faint forest circle with the name's initial, used when there is no photo. */
@Composable
fun InitialAvatar(
    name: String,
    size: Int = 38,
) {
    // size is in dp. The same number sets the circle's diameter and decides the text style.
    val c = Theme.colors
    Box(
        modifier = Modifier.size(size.dp).clip(CircleShape).background(c.forest.copy(alpha = 0.2f)),
        contentAlignment = Alignment.Center,
    ) {
        // take(1) on an empty name gives an empty string, so the circle appears with no letter.
        // Sizes of 80 and above switch to the larger title style.
        Text(
            name.take(1).uppercase(),
            color = c.forest,
            fontWeight = FontWeight.Bold,
            style = if (size >= 80) AppType.title else AppType.headline,
        )
    }
}

/** Compact wordmark lockup: the brand mark next to the name wrapped across
 * two lines so it reads at a small size. */
@Composable
fun BrandLockup(modifier: Modifier = Modifier) {
    // The compact 15sp style below is local to this lockup and does not change AppType.headline
    // anywhere else.
    val c = Theme.colors
    // fontSize/lineHeight both 15sp to pack the two lines closer, and font
    // padding disabled so the extra vertical room doesn't re-inflate the gap
    // between lines.
    val title = AppType.headline.copy(
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 15.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )
    // Items in the row are spaced 8dp apart and centred vertically, so the 28dp mark lines up with
    // the middle of the two text lines.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Sized from the lockup's height with the mark's own aspect ratio;
        // ContentScale.Fit keeps the whole mark visible.
        Image(
            painter = painterResource(id = R.drawable.brand_mountains),
            contentDescription = null,
            modifier = Modifier.height(28.dp).aspectRatio(1.9968455f),
            contentScale = ContentScale.Fit,
        )
        // The explicit newline forces the two-line wrap whatever the available width, instead of
        // leaving the break to the layout.
        Text("Sand\u017eak\nOutdoor", color = c.textPrimary, style = title)
    }
}

/** Shows a profile photo when there is one, else the initial avatar. */
@Composable
fun Avatar(
    imageUrl: String?,
    name: String,
    size: Int = 38,
) {
    // A null, empty or whitespace-only URL all count as "no photo". Crop fills the whole circle
    // and cuts off any part of the photo outside it.
    if (!imageUrl.isNullOrBlank()) {
        AsyncImage(
            model = imageUrl,
            contentDescription = null,
            modifier = Modifier.size(size.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        // The same size is passed on, so the fallback takes the same space as a photo would.
        InitialAvatar(name, size)
    }
}

// ========== SECTION HEADER ==========

@Composable
fun OverlineLabel(text: String) {
    // This uses the same uppercase overline style and 0.5sp letter spacing as StatView's caption,
    // so section headers match stat labels.
    Text(
        text.uppercase(),
        color = Theme.colors.textTertiary,
        style = AppType.overline.copy(letterSpacing = 0.5.sp),
    )
}
