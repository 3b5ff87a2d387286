package net.dalbetra.sandzakoutdoor.feature.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Place
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.ui.categoryIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
private fun PlacePreviewCard(place: Place, onClick: () -> Unit, onClose: () -> Unit) {
    val c = Theme.colors

    // When the place has no cover, resolve the thumbnail from the first photo
    // of the place detail.
    val thumb = remember(place.id) { mutableStateOf(place.coverUrl?.takeIf { it.isNotBlank() }) }
    // Keyed on place.id, so showing another place restarts the lookup. The remembered thumb also
    // resets, so an old photo never shows on the new card.
    LaunchedEffect(place.id) {
        if (thumb.value != null) return@LaunchedEffect
        // Any failure, such as a network error, a missing place or an empty photo list, leaves
        // thumb null, and the tile keeps the category icon.
        thumb.value = runCatching { ApiClient.repo.getPlace(place.id) }.getOrNull()?.photos?.firstOrNull()
    }

    val category = PlaceCategory.from(place.category)
    // An unrecognised category string is shown as-is rather than dropped.
    val categoryLabel = category?.let { stringResource(it.labelRes) } ?: place.category
    // Null, zero or negative elevation leaves the elevation out, so the subtitle is just the
    // category label. For 1520 it becomes "<label> · 1520 m".
    val elevation = place.elevationM?.takeIf { it > 0 }
    val subtitle = buildString {
        append(categoryLabel)
        if (elevation != null) append(" · ${elevation.toInt()} m")
    }

    // The close button is drawn after the Row, so it sits above it at the top-end corner. A tap
    // there runs onClose instead of the card's onClick.
    Box {
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(Theme.Radius.card))
                .background(c.surface)
                .clickable(onClick = onClick)
                .padding(Theme.Space.md),
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(60.dp).clip(RoundedCornerShape(Theme.Radius.chip)),
                contentAlignment = Alignment.Center,
            ) {
                // Read once into a local so the null check smart-casts; thumb.value is a State
                // property and cannot be smart-cast directly.
                val img = thumb.value
                if (img != null) {
                    AsyncImage(
                        model = img,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    Box(
                        modifier = Modifier.fillMaxSize()
                            .background(Theme.category(place.category).copy(alpha = 0.18f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = categoryIcon(place.category),
                            contentDescription = null,
                            tint = Theme.category(place.category),
                            modifier = Modifier.size(26.dp),
                        )
                    }
                }
            }
            // weight(1f) gives the text the leftover width, so the arrow always stays at the end.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(place.name, style = AppType.headline, color = c.textPrimary, maxLines = 1)
                // Category + elevation context.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    Icon(
                        imageVector = categoryIcon(place.category),
                        contentDescription = null,
                        tint = c.textSecondary,
                        modifier = Modifier.size(13.dp),
                    )
                    Text(subtitle, style = AppType.caption, color = c.textSecondary, maxLines = 1)
                }
                Text(
                    text = stringResource(R.string.explore_details),
                    style = AppType.caption,
                    color = c.accent,
                )
            }
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = c.textTertiary,
                modifier = Modifier.size(20.dp),
            )
        }
        // Explicit dismiss button.
        IconButton(
            onClick = onClose,
            modifier = Modifier.align(Alignment.TopEnd),
        ) {
            // This is the only labelled icon; the others are decorative next to visible text.
            Icon(
                Icons.Filled.Close,
                contentDescription = stringResource(R.string.explore_close),
                tint = c.textTertiary,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
