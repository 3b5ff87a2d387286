/*
 * Handles one touch gesture while a from–to range of vertex indices is chosen on a route's
 * coordinate list. On press it grabs the from or to vertex if one lies within 52 px on screen,
 * preferring the closer. Dragging then snaps that endpoint to the vertex nearest the pointer and
 * reports the pair through onChange. A drag that grabbed nothing pans the camera instead. A tap
 * without movement moves whichever endpoint has the index nearer to the tapped vertex, and every
 * reported pair has from <= to.
 */
package net.dalbetra.sandzakoutdoor.map

import android.graphics.PointF

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import net.dalbetra.sandzakoutdoor.data.RoutePoint

import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.surfaceEditTap(
    coordsState: State<List<RoutePoint>>,
    fromState: State<Int>,
    toState: State<Int>,
    onChange: State<(Int, Int) -> Unit>,
    mapRef: MutableState<MapLibreMap?>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    var startPos = down.position
    // 0 = dragging the "from" endpoint, 1 = dragging the "to" endpoint, null = panning.
    var dragEndpoint: Int? = null
    // The endpoint is chosen once at press; afterwards only the swap below changes which end the
    // finger holds.
    mapRef.value?.let { map ->
        if (coordsState.value.isNotEmpty()) {
            // getOrNull gives no screen point for an out-of-range index instead of throwing.
            val fs = coordsState.value.getOrNull(fromState.value)
            val ts = coordsState.value.getOrNull(toState.value)
            val fp = fs?.let {
                map.projection.toScreenLocation(LatLng(it.lat, it.lng))
            }
            val tp = ts?.let {
                map.projection.toScreenLocation(LatLng(it.lat, it.lng))
            }
            // Squared distances are compared against 52 squared, avoiding a square root; a missing
            // vertex counts as never in range.
            val dFrom = fp?.let { (it.x - down.position.x) * (it.x - down.position.x) + (it.y - down.position.y) * (it.y - down.position.y) } ?: Float.MAX_VALUE
            val dTo = tp?.let { (it.x - down.position.x) * (it.x - down.position.x) + (it.y - down.position.y) * (it.y - down.position.y) } ?: Float.MAX_VALUE
            dragEndpoint = when {
                // Ties go to from; with both ends 30 px away, from is grabbed.
                dFrom <= dTo && dFrom <= 52f * 52f -> 0
                dTo < dFrom && dTo <= 52f * 52f -> 1
                else -> null
            }
        }
    }
    var dragged = false
    while (true) {
        val pe = awaitPointerEvent()
        val change = pe.changes.firstOrNull()
        if (change == null || !change.pressed) break
        val pos = change.position
        if (!dragged && (pos - down.position).getDistance() > viewConfiguration.touchSlop) dragged = true
        if (dragged) {
            change.consume()
            val map = mapRef.value
            val coords = coordsState.value
            if (map != null && coords.isNotEmpty()) {
                if (dragEndpoint != null) {
                    // Every vertex is scanned on each move, so the endpoint can jump to any vertex
                    // the pointer nears.
                    val idx = nearestVertexIndex(map, pos, coords)
                    var f = fromState.value
                    var t = toState.value
                    if (dragEndpoint == 0) f = idx else t = idx
                    // The swap means the reported pair always has from <= to, even when one
                    // endpoint is dragged past the other; the finger then holds the other end.
                    if (f > t) { val tmp = f; f = t; t = tmp; dragEndpoint = 1 - dragEndpoint }
                    // onChange fires on every move event, even when neither index changed.
                    onChange.value(f, t)
                } else {
                    // Panning matches routeEditTap: each step moves by the movement since the
                    // previous event.
                    val delta = pos - startPos
                    map.cameraPosition.target?.let { center ->
                        val screen = map.projection.toScreenLocation(center)
                        val newLl = map.projection.fromScreenLocation(
                            PointF(screen.x - delta.x, screen.y - delta.y),
                        )
                        map.moveCamera(CameraUpdateFactory.newLatLng(newLl))
                    }
                }
            }
            startPos = pos
        }
    }
    if (!dragged) {
        // A tap moves whichever endpoint is closer (by vertex index) to the tapped vertex.
        val editMap = mapRef.value
        val coords = coordsState.value
        // At least two vertices are needed for a range whose ends differ.
        if (editMap != null && coords.size >= 2) {
            val tapIdx = nearestVertexIndex(editMap, down.position, coords)
            var f = fromState.value
            var t = toState.value
            // Ties move from. For example, with from 2 and to 8, a tap on 5 sets from to 5, while
            // a tap on 6 sets to to 6.
            if (abs(tapIdx - f) > abs(tapIdx - t)) {
                t = tapIdx
            } else {
                f = tapIdx
            }
            // With equal ends, ties move from past to. For example, both at 5 and a tap on 7 gives
            // 7, 5, which is swapped to 5, 7.
            if (f > t) { val tmp = f; f = t; t = tmp }
            // An empty range is not reported, as when both ends are at 5 and vertex 5 is tapped.
            if (f != t) onChange.value(f, t)
        }
    }
}

/** The vertex of [coords] drawn nearest to [pos] on screen. */
internal fun nearestVertexIndex(map: MapLibreMap, pos: Offset, coords: List<RoutePoint>): Int =
    coords.indices.minByOrNull { i ->
        val p = map.projection.toScreenLocation(LatLng(coords[i].lat, coords[i].lng))
        (Offset(p.x, p.y) - pos).getDistance()
    } ?: 0
