/*
 * Shows a full-screen map of places with a category chip filter, a loading or count badge, and two
 * round buttons that open the add-place and verify-places sheets. The list is fetched once when
 * the screen enters composition and again whenever the add sheet closes; a failed fetch leaves an
 * empty list. The chosen category narrows the list handed to the map and also drives the count
 * text. Both are recomputed on each recomposition from the same remembered state.
 */
package net.dalbetra.sandzakoutdoor.feature.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Place
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.feature.places.AddPlaceSheet
import net.dalbetra.sandzakoutdoor.feature.places.VerifyPlacesSheet
import net.dalbetra.sandzakoutdoor.map.DiscoverMap
import net.dalbetra.sandzakoutdoor.ui.Chip
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.categoryIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * All screen state lives in remembered MutableState values, so it survives recomposition but is
 * lost when the screen leaves composition. The nav controller is used only to open a place picked
 * in the verify sheet.
 */
@Composable
fun DiscoverScreen(nav: NavController) {
    val colors = Theme.colors
    val scope = rememberCoroutineScope()
    // Starts empty and is replaced wholesale by load(). The map and the count both read it only
    // through the filtered list.
    val places = remember { mutableStateOf<List<Place>>(emptyList()) }
    // Starts as true so the badge shows the spinner until the first load finishes, instead of
    // briefly showing a count of zero.
    val loading = remember { mutableStateOf(true) }

    // Kategorijski filter: null = sve kategorije, inače prikazuj samo izabranu.
    val selectedCategory = remember { mutableStateOf<PlaceCategory?>(null) }

    // Each sheet is composed only while its flag is true, so clearing a flag removes that sheet
    // from the screen.
    val showAdd = remember { mutableStateOf(false) }
    val showVerify = remember { mutableStateOf(false) }
    // With skipPartiallyExpanded set, the add sheet opens straight to full height instead of
    // stopping half open.
    val addSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val verifySheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Local suspend function shared by the first-composition effect and both add-sheet close
    // paths. It sets loading, replaces the list, then clears loading. Because runCatching turns a
    // thrown exception into the empty default, loading is reset even when the call fails, and the
    // screen shows zero places rather than crashing.
    suspend fun load() {
        loading.value = true
        // The same fixed query string is sent on every load, so panning the map never changes
        // which places are fetched.
        places.value = runCatching {
            ApiClient.repo.listPlaces("19.25,42.5,21.0,43.6")
        }.getOrDefault(emptyList())
        loading.value = false
    }
    // Keyed on Unit, the effect runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    // Filtrirana lista mesta koju šaljemo mapi.
    val filtered = places.value.filter { selectedCategory.value == null || it.category == selectedCategory.value!!.raw }

    // The map is drawn first and fills the box, so the badge column and the buttons drawn after it
    // sit on top. For example, with 10 places of which 3 match the chosen category, the map
    // receives 3 markers and the badge reads 3.
    Box(Modifier.fillMaxSize()) {
        DiscoverMap(
            places = filtered,
            isDark = colors.isDark,
            modifier = Modifier.fillMaxSize()
        )

        // The top overlay stacks the filter row above the status badge, centred, and keeps both
        // below the status bar.
        Box(Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = Theme.Space.sm)) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                // Horizontal scroll filter row; sve kategorije + "Sve".
                Row(
                    modifier = Modifier
                        .horizontalScroll(rememberScrollState())
                        .clip(RoundedCornerShape(Theme.Radius.pill))
                        .background(colors.surface.copy(alpha = 0.88f))
                        .padding(horizontal = Theme.Space.lg, vertical = Theme.Space.sm),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)
                ) {
                    // The "All" chip shows as selected only when no category is set, and tapping
                    // it clears the filter.
                    Chip(stringResource(R.string.chip_all), selectedCategory.value == null, colors.primary) {
                        selectedCategory.value = null
                    }
                    // One chip is drawn per enum entry, in declaration order. Tapping the selected
                    // chip again resets the filter to null, and tapping another chip replaces it,
                    // so at most one category is active. Places match when their category string
                    // equals the entry's raw value.
                    PlaceCategory.entries.forEach { cat ->
                        Chip(
                            title = stringResource(cat.labelRes),
                            icon = categoryIcon(cat.raw),
                            selected = selectedCategory.value == cat,
                            selectedColor = Theme.category(cat.raw),
                            onClick = {
                                selectedCategory.value = if (selectedCategory.value == cat) null else cat
                            }
                        )
                    }
                }
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(Theme.Radius.pill))
                        .background(colors.surface.copy(alpha = 0.88f))
                        .padding(horizontal = Theme.Space.md, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The spinner appears only while loading. The text beside it switches between
                    // the loading string and the filtered count.
                    if (loading.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(13.dp),
                            strokeWidth = 2.dp,
                            color = colors.accent
                        )
                    }
                    // The count uses filtered.size rather than the full list, so it follows the
                    // chip selection.
                    Text(
                        text = if (loading.value)
                            stringResource(R.string.explore_loading_places)
                        else
                            stringResource(R.string.explore_places_count, filtered.size),
                        color = colors.textSecondary,
                        style = AppType.caption
                    )
                }
            }
        }

        // Donja desna kolona — dve okrugle akcije jedna iznad druge:
        //   • verifikacija mesta (sekundarna, surfaceHi)
        //   • dodavanje mesta    (primarna, accent) — istaknutija
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .navigationBarsPadding()
                .padding(Theme.Space.lg),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(Theme.Space.md)
        ) {
            // The secondary button only sets the verify flag. The sheet itself is composed further
            // down.
            IconButton(
                onClick = { showVerify.value = true },
                modifier = Modifier
                    .size(52.dp)
                    .shadow(8.dp, CircleShape)
                    .clip(CircleShape)
                    .background(colors.surfaceHi)
            ) {
                Icon(
                    Icons.Default.Checklist,
                    stringResource(R.string.place_verify_places),
                    modifier = Modifier.size(22.dp),
                    tint = colors.textPrimary
                )
            }
            // The primary button only sets the add flag, which composes the add sheet below.
            IconButton(
                onClick = { showAdd.value = true },
                modifier = Modifier
                    .size(52.dp)
                    .shadow(8.dp, CircleShape)
                    .clip(CircleShape)
                    .background(colors.accent)
            ) {
                Icon(Icons.Default.Add, stringResource(R.string.place_add), modifier = Modifier.size(24.dp), tint = colors.onAccent)
            }
        }
    }

    if (showAdd.value) {
        // A swipe or outside tap clears the flag at once and then reloads in the screen's scope,
        // so a place added in the sheet appears on the map.
        ModalBottomSheet(
            onDismissRequest = { showAdd.value = false; scope.launch { load() } },
            sheetState = addSheetState,
            containerColor = colors.bg
        ) {
            // When the sheet asks to close, the hide animation is awaited first, then the flag is
            // cleared and the list reloaded, in that order inside one coroutine. Clearing the flag
            // first would drop the sheet without its animation.
            AddPlaceSheet(onDismiss = {
                scope.launch { addSheetState.hide(); showAdd.value = false; load() }
            })
        }
    }

    // The route is built from the id and name that the sheet reports for the picked place.
    if (showVerify.value) {
        // Closing the verify sheet does not reload, so the map keeps the list it already has. The
        // verify sheet is a bottom sheet of its own.
        // Picking a place clears the flag without the hide animation and navigates at once.
        VerifyPlacesSheet(
            onDismiss = {
                scope.launch { verifySheetState.hide(); showVerify.value = false }
            },
            onOpenPlace = { id, name ->
                showVerify.value = false
                nav.navigate(Routes.place(id, name))
            }
        )
    }
}
