package net.dalbetra.sandzakoutdoor.feature.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.BikeRouteKind
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.ui.Chip
import net.dalbetra.sandzakoutdoor.ui.categoryIcon
import net.dalbetra.sandzakoutdoor.ui.sportIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

private val layerPillWidth = 80.dp
private val chipRowHeight = 38.dp

/**
 * Filter panel for the explore screen: a row of layer pills, then the chips
 * that belong to the selected layer (sports and bike routes, or place categories).
 */
@Composable
private fun ExploreFilterPanel(
    layer: ExploreLayer,
    onLayerSelected: (ExploreLayer) -> Unit,
    sportRaw: String,
    sports: List<Sport>,
    bikeRouteLabel: String,
    bikeRouteSelected: Boolean,
    bikeRouteColor: Color,
    onSportSelected: (String) -> Unit,
    onBikeRouteSelected: (BikeRouteKind) -> Unit,
    category: PlaceCategory?,
    onCategorySelected: (PlaceCategory?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val chipColors = Theme.colors
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Equal-width layer pills, centred in a single row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Pills appear in ExploreLayer declaration order.
            ExploreLayer.entries.forEach { item ->
                val selected = layer == item
                // Modifier order matters: clip comes before background so the fill takes the pill
                // shape, and padding comes after clickable so the whole padded pill is the touch
                // target.
                Text(
                    text = stringResource(item.labelRes),
                    modifier = Modifier
                        .width(layerPillWidth)
                        .clip(RoundedCornerShape(Theme.Radius.pill))
                        .background(
                            if (selected) {
                                chipColors.primary
                            } else {
                                chipColors.surfaceHi.copy(alpha = 0.88f)
                            },
                        )
                        .clickable { onLayerSelected(item) }
                        .padding(vertical = 8.dp),
                    color = if (selected) chipColors.onAccent else chipColors.textPrimary,
                    style = AppType.caption,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // Fixed height keeps the panel the same size on every layer, so switching to ALL (no
        // chips) doesn't make the content below jump.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(chipRowHeight),
            contentAlignment = Alignment.CenterStart,
        ) {
            when (layer) {
                // ALL has no sub-filters; the box stays empty but keeps its height.
                ExploreLayer.ALL -> Unit
                // Each layer's row remembers its own scroll state, and only one row is composed at
                // a time, so switching layers resets the chip scroll position.
                ExploreLayer.ROUTES -> Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    // This chip is selected exactly when sportRaw is empty, and tapping it sends
                    // that same empty value, so selection and action stay consistent.
                    Chip(
                        label = stringResource(R.string.chip_all),
                        selected = sportRaw.isEmpty(),
                        onClick = { onSportSelected("") },
                    )
                    // Selection comes from bikeRouteSelected, not sportRaw, so this chip can show
                    // as selected alongside a sport chip unless the caller prevents it.
                    BikeRouteFilterChip(
                        label = bikeRouteLabel,
                        selected = bikeRouteSelected,
                        color = bikeRouteColor,
                        onSelect = onBikeRouteSelected,
                    )
                    sports.forEach { sport ->
                        Chip(
                            label = stringResource(sport.labelRes),
                            selected = sportRaw == sport.raw,
                            color = Theme.sport(sport.raw),
                            icon = sportIcon(sport.raw),
                            onClick = { onSportSelected(sport.raw) },
                        )
                    }
                }
                ExploreLayer.PLACES -> Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A null category means no category filter.
                    Chip(
                        label = stringResource(R.string.chip_all),
                        selected = category == null,
                        onClick = { onCategorySelected(null) },
                    )
                    // Only exploreFilters get chips, so a category outside that list leaves every
                    // chip, including "All", unselected.
                    PlaceCategory.exploreFilters
                        .forEach { cat ->
                            Chip(
                                label = stringResource(cat.labelRes),
                                selected = category == cat,
                                color = Theme.category(cat.raw),
                                icon = categoryIcon(cat.raw),
                                onClick = { onCategorySelected(cat) },
                            )
                        }
                }
            }
        }
    }
}
