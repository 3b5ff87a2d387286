package net.dalbetra.sandzakoutdoor.feature.explore

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.data.Place
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.data.RouteSummary
import net.dalbetra.sandzakoutdoor.map.ExploreMapCamera
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import org.maplibre.android.maps.MapLibreMap

// Small state accessors and wrappers that forward to the explore screen's composables.

private fun setSearchQuery(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setPlaceCategory(state: MutableState<PlaceCategory>, category: PlaceCategory) {
    state.value = category
}

/**
 * Compose sees only the assignment. Changing the contents of a list already held here would not
 * notify readers.
 */
private fun setRouteSummaries(state: MutableState<List<RouteSummary>>, list: List<RouteSummary>) {
    state.value = list
}

/**
 * This is internal rather than private, so other files in this module can replace the place list.
 */
internal fun setPlaces(state: MutableState<List<Place>>, list: List<Place>) {
    state.value = list
}

private fun setSelectedPlace(state: MutableState<Place?>, place: Place?) {
    state.value = place
}

private fun setPreviewPlace(state: MutableState<Place?>, place: Place?) {
    state.value = place
}

private fun setSportFilter(state: MutableState<String?>, s: String?) {
    state.value = s
}

/**
 * The whole list is replaced. Readers recompose on the new reference, not on element changes.
 */
private fun setRoutePoints(state: MutableState<List<RoutePoint>>, list: List<RoutePoint>) {
    state.value = list
}

private fun setRegionFilter(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setDateFilter(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setSourceFilter(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setMapInstance(state: MutableState<MapLibreMap?>, map: MapLibreMap?) {
    state.value = map
}

private fun setTrackPoints(state: MutableState<List<RoutePoint>>, list: List<RoutePoint>) {
    state.value = list
}

private fun setExploreLayer(state: MutableState<ExploreLayer>, layer: ExploreLayer) {
    state.value = layer
}

/**
 * Reading the value during composition makes the calling scope recompose whenever the preview text
 * is set to a new value.
 */
private fun getPlacePreviewText(state: MutableState<String>): String {
    return state.value
}

private fun setPlacePreviewText(state: MutableState<String>, s: String) {
    state.value = s
}

// Each wrapper re-runs its composable with the same arguments when the scope recomposes.
@Composable
private fun bikeRouteFilterChipContent(
    s: String,
    z: Boolean,
    l: Color,
    onSelect: (BikeRouteKind) -> Unit
) {
    BikeRouteFilterChip(s, z, l, onSelect)
}

@Composable
private fun editMapButtonContent(vector: ImageVector, z: Boolean, onClick: () -> Unit) {
    EditMapButton(vector, z, onClick)
}

@Composable
fun ExploreFilterPanelEntry(
    layer: ExploreLayer,
    onLayerSelect: (ExploreLayer) -> Unit,
    sportFilter: String?,
    places: List<Place>,
    region: String?,
    isOpen: Boolean,
    color: Color,
    onSportSelect: (String?) -> Unit,
    onRegionSelect: (String?) -> Unit,
    category: PlaceCategory?,
    onCategorySelect: (PlaceCategory?) -> Unit,
    modifier: Modifier
) {
    // Named arguments keep this public entry independent of the wrapper's parameter order.
    exploreFilterPanelContent(
        layer = layer,
        onLayerSelect = onLayerSelect,
        sportFilter = sportFilter,
        places = places,
        region = region,
        isOpen = isOpen,
        color = color,
        onSportSelect = onSportSelect,
        onRegionSelect = onRegionSelect,
        category = category,
        onCategorySelect = onCategorySelect,
        modifier = modifier
    )
}

@Composable
private fun exploreFilterPanelContent(
    layer: ExploreLayer,
    onLayerSelect: (ExploreLayer) -> Unit,
    sportFilter: String?,
    places: List<Place>,
    region: String?,
    isOpen: Boolean,
    color: Color,
    onSportSelect: (String?) -> Unit,
    onRegionSelect: (String?) -> Unit,
    category: PlaceCategory?,
    onCategorySelect: (PlaceCategory?) -> Unit,
    modifier: Modifier
) {
    // Arguments go by position, so their order must match ExploreFilterPanel's parameters.
    // sportFilter and region share a type, as do onSportSelect and onRegionSelect, so swapping
    // either pair would still compile.
    ExploreFilterPanel(layer, onLayerSelect, sportFilter, places, region, isOpen, color, onSportSelect, onRegionSelect, category, onCategorySelect, modifier)
}

@Composable
private fun exploreScreenContent(controller: NavController) {
    ExploreScreen(controller)
}

@Composable
private fun mapZoomButtonContent(vector: ImageVector, colors: AppColors, onClick: () -> Unit) {
    MapZoomButton(vector, colors, onClick)
}

@Composable
private fun mapZoomControlsContent(camera: ExploreMapCamera, modifier: Modifier) {
    MapZoomControls(camera, modifier)
}

@Composable
private fun placePreviewCardContent(place: Place, onOpen: () -> Unit, onClose: () -> Unit) {
    PlacePreviewCard(place, onOpen, onClose)
}

@Composable
private fun sportMenuButtonContent(s: String, onSelect: (String) -> Unit) {
    SportMenuButton(s, onSelect)
}
