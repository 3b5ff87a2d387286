package net.dalbetra.sandzakoutdoor.feature.explore

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Place
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.data.RouteSummary
import org.maplibre.android.maps.MapLibreMap

/**
 * These are plain accessors over MutableState. Each write triggers recomposition of any readers.
 */
private fun getLayer(state: MutableState<ExploreLayer>): ExploreLayer = state.value
private fun getSheetOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setSheetOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getPickRouteForSegment(state: MutableState<Boolean>): Boolean = state.value
private fun setPickRouteForSegment(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun getRouteSelectionActive(state: MutableState<Boolean>): Boolean = state.value
private fun setRouteSelectionActive(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun getSearchQuery(state: MutableState<String>): String = state.value
private fun getCategory(state: MutableState<PlaceCategory>): PlaceCategory = state.value
private fun getRouteSummaries(state: MutableState<List<RouteSummary>>): List<RouteSummary> = state.value
private fun getPlaces(state: MutableState<List<Place>>): List<Place> = state.value
private fun getSelectedPlace(state: MutableState<Place?>): Place? = state.value
private fun getDetailPlace(state: MutableState<Place?>): Place? = state.value
private fun getCreating(state: MutableState<Boolean>): Boolean = state.value
private fun setCreating(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getCreateKind(state: MutableState<String>): String = state.value
private fun getCreatePoints(state: MutableState<List<RoutePoint>>): List<RoutePoint> = state.value
private fun getCreateName(state: MutableState<String>): String = state.value
private fun getCreateSport(state: MutableState<String>): String = state.value
private fun getCreateDirection(state: MutableState<String>): String = state.value
private fun getSaving(state: MutableState<Boolean>): Boolean = state.value
private fun setSaving(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getShowProLock(state: MutableState<Boolean>): Boolean = state.value
private fun setShowProLock(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getConfirmExit(state: MutableState<Boolean>): Boolean = state.value
private fun setConfirmExit(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getMap(state: MutableState<MapLibreMap?>): MapLibreMap? = state.value
private fun getAddMode(state: MutableState<Boolean>): Boolean = state.value
private fun setAddMode(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getDraftPoints(state: MutableState<List<RoutePoint>?>): List<RoutePoint>? = state.value

// Creating is allowed for staff roles or users with the "create" Pro feature;
// everyone else gets the Pro lock instead.
private fun enterCreate(
    scope: CoroutineScope,
    createKind: MutableState<String>,
    createPoints: MutableState<List<RoutePoint>>,
    createName: MutableState<String>,
    createSport: MutableState<String>,
    createDirection: MutableState<String>,
    creating: MutableState<Boolean>,
    showProLock: MutableState<Boolean>,
    kind: String,
) {
    scope.launch {
        // If the profile request fails, me is null and hasCreate is false, so a network error
        // shows the Pro lock rather than opening the editor.
        val me = runCatching { ApiClient.repo.me() }.getOrNull()
        val hasCreate = me?.role == "editor" || me?.role == "admin" ||
            me?.role == "superadmin" || (me?.proFeatures?.get("create") == true)
        if (!hasCreate) {
            setShowProLock(showProLock, true)
        } else {
            // Every field is reset before creating is set true, so the editor always opens with no
            // points, an empty name and the mtb and climb defaults. Sport, direction and kind are
            // not cleared on exit because they are set again here.
            setCreateKind(createKind, kind)
            setCreatePoints(createPoints, emptyList())
            setCreateName(createName, "")
            setCreateSport(createSport, "mtb")
            setCreateDirection(createDirection, "climb")
            setCreating(creating, true)
        }
    }
}

private fun startSegmentPick(
    scope: CoroutineScope,
    layer: MutableState<ExploreLayer>,
    pickRouteForSegment: MutableState<Boolean>,
    showProLock: MutableState<Boolean>,
) {
    scope.launch {
        // This permission check must stay the same as the one in enterCreate.
        val me = runCatching { ApiClient.repo.me() }.getOrNull()
        val hasCreate = me?.role == "editor" || me?.role == "admin" ||
            me?.role == "superadmin" || (me?.proFeatures?.get("create") == true)
        if (!hasCreate) {
            setShowProLock(showProLock, true)
        } else {
            // Segments are picked from a route, so the places layer is swapped for routes; any
            // other layer is left unchanged.
            if (getLayer(layer) == ExploreLayer.PLACES) setLayer(layer, ExploreLayer.ROUTES)
            setPickRouteForSegment(pickRouteForSegment, true)
        }
    }
}

private fun exitCreate(
    creating: MutableState<Boolean>,
    createPoints: MutableState<List<RoutePoint>>,
    createName: MutableState<String>,
    draftPoints: MutableState<List<RoutePoint>?>,
    confirmExit: MutableState<Boolean>,
    map: MutableState<MapLibreMap?>,
) {
    // This exits without asking. Callers that need to protect entered data go through
    // requestExitCreate. Draft points and the map handle are cleared as well, and the confirm
    // dialog is closed.
    setCreating(creating, false)
    setCreatePoints(createPoints, emptyList())
    setCreateName(createName, "")
    setDraftPoints(draftPoints, null)
    setConfirmExit(confirmExit, false)
    setMap(map, null)
}

private fun requestExitCreate(
    createPoints: MutableState<List<RoutePoint>>,
    createName: MutableState<String>,
    confirmExit: MutableState<Boolean>,
    creating: MutableState<Boolean>,
    draftPoints: MutableState<List<RoutePoint>?>,
    map: MutableState<MapLibreMap?>,
) {
    // A blank name and no points means nothing would be lost, so exit at once; otherwise ask
    // first. A name of only spaces counts as blank.
    if (getCreatePoints(createPoints).isEmpty() && getCreateName(createName).isBlank()) {
        exitCreate(creating, createPoints, createName, draftPoints, confirmExit, map)
    } else {
        setConfirmExit(confirmExit, true)
    }
}
