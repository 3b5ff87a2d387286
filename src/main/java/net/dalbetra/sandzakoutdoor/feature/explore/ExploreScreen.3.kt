package net.dalbetra.sandzakoutdoor.feature.explore

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.data.CreateRoutePayload
import net.dalbetra.sandzakoutdoor.data.CreateSegmentPayload
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.data.RouteSummary
import org.maplibre.android.maps.MapLibreMap

private fun saveCreate(
    scope: kotlinx.coroutines.CoroutineScope,
    saving: MutableState<Boolean>,
    points: MutableState<List<RoutePoint>>,
    name: MutableState<String>,
    createKind: MutableState<String>,
    createSport: MutableState<String>,
    createDirection: MutableState<String>,
    snappedLine: MutableState<List<RoutePoint>?>,
    snackbar: androidx.compose.material3.SnackbarHostState,
    context: android.content.Context,
    creatingPath: MutableState<Boolean>,
    showExitConfirm: MutableState<Boolean>,
    mapHolder: MutableState<MapLibreMap?>,
    sportFilter: MutableState<String>,
    routes: MutableState<List<RouteSummary>>,
    showProLock: MutableState<Boolean>,
) {
    // The saving flag blocks a second submit while one is running; a path needs at least two
    // points and a non-blank name.
    if (saving.value || points.value.size < 2 || name.value.isBlank()) return
    saving.value = true
    scope.launch {
        val kind = createKind.value
        val isSegment = kind == "segment"
        val result = runCatching {
            if (isSegment) {
                ApiClient.repo.createSegment(
                    CreateSegmentPayload(
                        name = name.value.trim(),
                        sport_type = createSport.value,
                        segment_type = createDirection.value,
                        points = points.value,
                    )
                )
            } else {
                // A snapped line is used only if it has two or more points; otherwise the raw
                // drawn points are sent. Segments always send the raw points.
                val linePoints = snappedLine.value?.takeIf { it.size >= 2 } ?: points.value
                ApiClient.repo.createRoute(
                    CreateRoutePayload(
                        name = name.value.trim(),
                        sport_type = createSport.value,
                        source = "drawn",
                        points = linePoints,
                    )
                )
            }
        }
        if (result.isSuccess) {
            val msg = context.getString(
                if (isSegment) R.string.explore_segment_created else R.string.explore_route_created,
            )
            // showSnackbar suspends until the snackbar is dismissed, so leaving create mode and
            // the refresh wait for it.
            snackbar.showSnackbar(msg)
            exitCreate(creatingPath, points, name, snappedLine, showExitConfirm, mapHolder)
            if (kind == "route") {
                // If the refresh fails, the current list is kept.
                routes.value = runCatching {
                    val filter = sportFilter.value
                    ApiClient.repo.listRoutes(sportType = filter.takeIf { it.isNotEmpty() })
                }.getOrDefault(routes.value)
            }
        } else {
            val err = result.exceptionOrNull()
            // A pro-required error leaves create mode and shows the lock instead of an error
            // snackbar.
            if (err is ApiException && err.isProRequired()) {
                exitCreate(creatingPath, points, name, snappedLine, showExitConfirm, mapHolder)
                showProLock.value = true
            } else {
                snackbar.showSnackbar((err as? ApiException)?.message ?: context.getString(R.string.explore_failed))
            }
        }
        // Both outcomes reach this, so saving is allowed again.
        saving.value = false
    }
}
