/*
 * Shows the full details of one place. A coroutine fetches the PlaceDetail by id and keeps it in
 * remembered state, and a spinner shows until the first result arrives. Until then the app bar
 * shows previewName. Once loaded, it draws the first photo, the name with the category icon, the
 * category label, the description, access info, an approach map and one ApproachRouteCard per
 * approach route. If the fetch fails, detail stays null and the screen shows an empty scrolling
 * column under the preview title.
 */
package net.dalbetra.sandzakoutdoor.feature.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import kotlinx.coroutines.CancellationException
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApproachRouteSummary
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.data.PlaceDetail
import net.dalbetra.sandzakoutdoor.map.PlaceApproachMap
import net.dalbetra.sandzakoutdoor.ui.categoryIcon
import net.dalbetra.sandzakoutdoor.ui.sportIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
fun PlaceDetailScreen(nav: NavController, placeId: String, previewName: String) {
    val colors = Theme.colors
    // Starts as null and is set again by every fetch, so a failed fetch replaces any earlier place
    // with null.
    var detail by remember { mutableStateOf<PlaceDetail?>(null) }
    var loading by remember { mutableStateOf(true) }

    // Keyed on placeId, so a new id cancels the running fetch and starts another. Leaving
    // composition cancels it too.
    LaunchedEffect(placeId) {
        loading = true
        // runCatching also catches CancellationException, so it is rethrown to let the effect's
        // coroutine stop when cancelled. Any other failure becomes null.
        detail = runCatching { ApiClient.repo.getPlace(placeId) }.onFailure { if (it is CancellationException) throw it }.getOrNull()
        loading = false
    }

    // A local copy is needed because a delegated property cannot be smart-cast, and the null
    // checks below rely on the cast to PlaceDetail.
    val place = detail
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(place?.name ?: previewName, style = AppType.title, color = colors.textPrimary) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.place_back),
                            tint = colors.textPrimary)
                    }
                },
                // Zero insets instead of the app bar's default window insets.
                windowInsets = WindowInsets(0),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colors.bg,
                    titleContentColor = colors.textPrimary,
                ),
            )
        },
        containerColor = colors.bg,
    ) { padding ->
        when {
            // The spinner shows only while nothing is loaded yet. detail is not cleared when
            // placeId changes, so during a refetch the previous place stays on screen until the
            // new result replaces it.
            loading && place == null -> Column(
                modifier = Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator(color = colors.accent) }

            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(Theme.Space.lg),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.lg),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the first photo is shown. A null list, an empty list or a blank URL leaves
                // out the image block entirely.
                val photo = place?.photos?.firstOrNull()
                if (!photo.isNullOrBlank()) {
                    AsyncImage(
                        model = photo,
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(Theme.Radius.card)),
                        contentScale = ContentScale.Crop,
                    )
                }
                // The place content is drawn only for a loaded detail. After a failed fetch, the
                // scrolling column stays empty.
                if (place != null) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    ) {
                        // The category string picks both the icon and its tint, so any value works
                        // even when it isn't a known PlaceCategory.
                        Icon(categoryIcon(place.category), contentDescription = null,
                            tint = Theme.category(place.category))
                        Text(place.name, style = AppType.title, color = colors.textPrimary)
                    }
                    // A known category shows its localized label. Any other value falls back to
                    // the raw category string as it came from the server.
                    Text(
                        PlaceCategory.from(place.category)?.labelRes?.let { stringResource(it) } ?: place.category,
                        style = AppType.caption,
                        color = colors.textSecondary,
                    )
                    // A null or blank description is left out rather than shown as an empty line.
                    // The access card below follows the same rule.
                    place.description?.takeIf { it.isNotBlank() }?.let {
                        Text(it, style = AppType.body, color = colors.textPrimary)
                    }
                    place.accessInfo?.takeIf { it.isNotBlank() }?.let {
                        Card(
                            shape = RoundedCornerShape(Theme.Radius.card),
                            colors = CardDefaults.cardColors(containerColor = colors.surface),
                        ) {
                            Column(
                                modifier = Modifier.padding(Theme.Space.md),
                                verticalArrangement = Arrangement.spacedBy(Theme.Space.xs),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                Text(stringResource(R.string.place_how_to_get_there), style = AppType.headline, color = colors.textPrimary)
                                Text(it, style = AppType.body, color = colors.textSecondary)
                            }
                        }
                    }
                    // The map is drawn for every loaded place, even when it has no approach
                    // routes. Its map style follows the theme's dark flag.
                    PlaceApproachMap(
                        place = place,
                        dark = colors.isDark,
                        modifier = Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(Theme.Radius.card)),
                    )
                    // The timing note only appears alongside a list of routes. An empty list shows
                    // a single fallback message instead.
                    if (place.approachRoutes.isNotEmpty()) {
                        Text(stringResource(R.string.place_approach_routes), style = AppType.headline, color = colors.textPrimary)
                        Text(stringResource(R.string.place_approach_timing_note), style = AppType.caption, color = colors.textTertiary)
                        place.approachRoutes.forEach { ApproachRouteCard(it) }
                    } else {
                        Text(stringResource(R.string.place_no_approach_routes), style = AppType.body, color = colors.textSecondary)
                    }
                }
            }
        }
    }
}

/**
 * Draws one approach route as a compact card: the sport icon, the route name, and a caption with
 * the distance and the elevation gain.
 */
@Composable
private fun ApproachRouteCard(route: ApproachRouteSummary) {
    val colors = Theme.colors
    Card(
        shape = RoundedCornerShape(Theme.Radius.chip),
        colors = CardDefaults.cardColors(containerColor = colors.surface),
    ) {
        Row(
            modifier = Modifier.padding(Theme.Space.md),
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(sportIcon(route.sport), contentDescription = null, tint = colors.accent)
            Column(horizontalAlignment = Alignment.Start) {
                Text(route.name, style = AppType.headline, color = colors.textPrimary)
                // Fmt formats the distance and picks its unit from the same metre value, so both
                // numbers stay consistent. The elevation gain always carries a plus sign and a
                // fixed "m" suffix.
                Text("${Fmt.distance(route.distanceM)} ${Fmt.distanceUnit(route.distanceM)} · +${Fmt.elevation(route.elevGainM)} m", style = AppType.caption, color = colors.textSecondary)
            }
        }
    }
}
