/*
 * Handles one touch gesture while a route's anchors are edited on a MapLibre map. On the first
 * press it picks an anchor within 48 px, unless the route is locked and that anchor is an end. It
 * then follows the pointer until release. Once past touch slop, it either drags that anchor,
 * reporting a new list through onChange on each move, or pans the camera. A press that never
 * passes slop and grabbed nothing adds a point: inserted inside the route when locked, appended
 * otherwise. State parameters are read at each use, so the latest values apply mid-gesture.
 */
package net.dalbetra.sandzakoutdoor.map

import android.graphics.PointF

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import net.dalbetra.sandzakoutdoor.data.RouteGeometry
import net.dalbetra.sandzakoutdoor.data.RoutePoint

import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

internal suspend fun AwaitPointerEventScope.routeEditTap(
    anchorsState: State<List<RoutePoint>>,
    lockState: State<Boolean>,
    onChange: State<(List<RoutePoint>) -> Unit>,
    allowAddState: State<Boolean>,
    mapRef: MutableState<MapLibreMap?>,
) {
    // requireUnconsumed = false lets the gesture start even when another handler already consumed
    // the down event.
    val down = awaitFirstDown(requireUnconsumed = false)
    var startPos = down.position
    // When the route is locked, its first and last anchors cannot be dragged.
    val dragIndex: Int? = mapRef.value?.let { m0 ->
        val anchors0 = anchorsState.value
        val idx = nearestAnchorIndex(m0, down.position, anchors0, 48f)
        if (idx != null && lockState.value && (idx == 0 || idx == anchors0.lastIndex)) null else idx
    }
    var dragged = false
    while (true) {
        val pe = awaitPointerEvent()
        val change = pe.changes.firstOrNull()
        // Only the first pointer is tracked, and the loop ends when it lifts or no change is
        // reported.
        if (change == null || !change.pressed) break
        val pos = change.position
        // Once movement from the down position passes touch slop, the gesture stays a drag until
        // release, even if the pointer comes back.
        if (!dragged && (pos - down.position).getDistance() > viewConfiguration.touchSlop) dragged = true
        if (dragged) {
            // Consuming the change marks it handled for other pointer input handlers.
            change.consume()
            mapRef.value?.let { map ->
                if (dragIndex != null) {
                    // Move the grabbed anchor to the pointer.
                    val ll = map.projection.fromScreenLocation(PointF(pos.x, pos.y))
                    val list = anchorsState.value.toMutableList()
                    // The index is checked again because the anchor list may have shrunk since the
                    // press.
                    if (dragIndex in list.indices) {
                        list[dragIndex] = list[dragIndex].copy(lat = ll.latitude, lng = ll.longitude)
                        onChange.value(list)
                    }
                } else {
                    // No anchor grabbed: pan the map by the pointer movement.
                    val delta = pos - startPos
                    map.cameraPosition.target?.let { center ->
                        val screen = map.projection.toScreenLocation(center)
                        // Shifting the center's screen point opposite to the pointer movement
                        // makes the map content follow the finger.
                        val newLl = map.projection.fromScreenLocation(
                            PointF(screen.x - delta.x, screen.y - delta.y),
                        )
                        map.moveCamera(CameraUpdateFactory.newLatLng(newLl))
                    }
                }
            }
            // Resetting the start makes each pan step use only the movement since the previous
            // event. For example, x at 100, then 110, then 125 pans by 10, then 15.
            startPos = pos
        }
    }
    // A locked end anchor leaves dragIndex null, so a tap on it reaches here, but the 36 px check
    // below still blocks adding when it is that close.
    if (!dragged && dragIndex == null && allowAddState.value) {
        mapRef.value?.let { map ->
            val anchors = anchorsState.value
            // The tighter 36 px radius keeps a tap right beside an existing anchor from adding a
            // near-duplicate point.
            val nearAnchor = nearestAnchorIndex(map, down.position, anchors, 36f)
            if (nearAnchor == null) {
                val ll = map.projection.fromScreenLocation(PointF(down.position.x, down.position.y))
                val point = RoutePoint(ll.latitude, ll.longitude)
                // With a locked route of two or more anchors, the new point goes inside the list
                // so the first and last anchors stay the same.
                val list = if (lockState.value && anchors.size >= 2) {
                    val seg = RouteGeometry.nearestSegmentIndex(anchors, point.lat, point.lng)
                    // The point is placed right after index seg; for example, seg 1 in [A, B, C]
                    // gives [A, B, P, C].
                    anchors.subList(0, seg + 1) + point + anchors.subList(seg + 1, anchors.size)
                } else {
                    anchors + point
                }
                onChange.value(list)
            }
        }
    }
}

/** The anchor drawn nearest to [pos] on screen, if one lies within [radiusPx]. */
internal fun nearestAnchorIndex(map: MapLibreMap, pos: Offset, anchors: List<RoutePoint>, radiusPx: Float): Int? =
    anchors.indices
        .map { it to map.projection.toScreenLocation(LatLng(anchors[it].lat, anchors[it].lng)) }
        .map { (i, p) -> i to (Offset(p.x, p.y) - pos).getDistance() }
        .filter { it.second <= radiusPx }
        .minByOrNull { it.second }?.first
