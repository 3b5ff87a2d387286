/*
 * Wraps MapLibre for every map in the app around one shared composable, RegionMap. RegionMap owns
 * the MapView, forwards lifecycle events to it and loads the light or dark region style. Each map
 * passes a one-time setup run with the first loaded style, for camera and click listeners. It also
 * passes an update run after every style load and recomposition, which redraws its data through
 * small Style helpers. Those helpers create a GeoJSON source and layer on first use and afterwards
 * only replace the features. Listeners registered once read current data through
 * rememberUpdatedState or holder objects.
 */
package net.dalbetra.sandzakoutdoor.map

import android.graphics.PointF
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import net.dalbetra.sandzakoutdoor.data.Place
import net.dalbetra.sandzakoutdoor.data.PlaceDetail
import net.dalbetra.sandzakoutdoor.data.RouteMarker
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.data.RouteSummary
import net.dalbetra.sandzakoutdoor.data.Surface
import net.dalbetra.sandzakoutdoor.data.SurfaceSpan
import net.dalbetra.sandzakoutdoor.data.TrackGeoJSON
import net.dalbetra.sandzakoutdoor.record.RouteFollowEngine
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibre
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

// ---------- shared ----------

private fun Color.hex() = String.format("#%06X", toArgb() and 0xFFFFFF)

/**
 * GeoJSON points take longitude first, so each conversion swaps the latitude/longitude order of
 * the source types.
 */
private fun RoutePoint.point(): Point = Point.fromLngLat(lng, lat)
private fun LatLng.point(): Point = Point.fromLngLat(longitude, latitude)
/**
 * Coordinates come as [lng, lat, ...] lists. Entries with fewer than two numbers are dropped
 * rather than failing.
 */
private fun TrackGeoJSON.points(): List<Point> = coordinates.filter { it.size >= 2 }.map { Point.fromLngLat(it[0], it[1]) }

/** Sets source [id] to [features], adding it and its layer (made by [layer]) the first time. */
private fun Style.put(id: String, features: List<Feature>, layer: (String) -> org.maplibre.android.style.layers.Layer) {
    // Layer properties are set only when the layer is created. Later calls with the same id
    // replace just the features, so colour or width arguments passed later are not applied while
    // the layer exists.
    val source = getSourceAs<GeoJsonSource>(id)
    if (source != null) source.setGeoJson(FeatureCollection.fromFeatures(features))
    else { addSource(GeoJsonSource(id, FeatureCollection.fromFeatures(features))); addLayer(layer(id)) }
}

private fun Style.line(id: String, points: List<Point>, color: String, width: Float = 4f) =
    put(id, if (points.size >= 2) listOf(Feature.fromGeometry(LineString.fromLngLats(points))) else emptyList()) {
        LineLayer("$it-line", it).withProperties(PropertyFactory.lineColor(color), PropertyFactory.lineWidth(width))
    }

private fun Style.dots(id: String, features: List<Feature>, color: String, radius: Float = 6f) =
    put(id, features) {
        // The layer id is the source id plus "-dots" (and "-line" for lines). The click handlers
        // query layers by these names, e.g. "markers-dots" and "routes-line".
        CircleLayer("$it-dots", it).withProperties(
            PropertyFactory.circleColor(color), PropertyFactory.circleRadius(radius),
            PropertyFactory.circleStrokeColor("#FFFFFF"), PropertyFactory.circleStrokeWidth(2f),
        )
    }

/** Moves the camera so that [points] fill the view. */
private fun MapLibreMap.fit(points: List<Point>, padding: Int = 48) {
    if (points.size >= 2) {
        val b = LatLngBounds.Builder().includes(points.map { LatLng(it.latitude(), it.longitude()) }).build()
        // If all points lie within 1e-6 degrees of each other in both directions, the box is too
        // small to fit, so they fall through to a fixed zoom.
        if (b.latitudeNorth - b.latitudeSouth > 1e-6 || b.longitudeEast - b.longitudeWest > 1e-6) {
            moveCamera(CameraUpdateFactory.newLatLngBounds(b, padding)); return
        }
    }
    // One point, or coincident points, centre the map at zoom 14. An empty list leaves the camera
    // alone.
    points.firstOrNull()?.let { moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude(), it.longitude()), 14.0)) }
}

/**
 * A MapLibre view in the region's style: it follows the screen's lifecycle, loads the light or dark
 * style (again when [isDark] changes, with the mask outside the region), calls [onFirstStyle] once
 * with the first style, and [update] after each style load and each recomposition.
 */
@Composable
private fun RegionMap(
    isDark: Boolean,
    modifier: Modifier,
    onFirstStyle: (MapLibreMap, Style) -> Unit = { _, _ -> },
    update: (MapLibreMap, Style) -> Unit,
) {
    val context = LocalContext.current
    // MapLibre is initialised before the view is built. The view is created once, and onCreate is
    // called here because the observer below ignores ON_CREATE.
    val mapView = remember { MapLibre.getInstance(context); MapView(context).apply { onCreate(null) } }
    val holder = remember { MapHolder() }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Adding the observer replays the events up to the owner's current state, so a map composed on
    // a resumed screen gets onStart and onResume at once. The returned object is this effect's
    // disposal, run when the lifecycle or view changes or the map leaves composition.
    DisposableEffect(lifecycle, mapView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        MapViewLifecycleDisposable(lifecycle, observer, mapView)
    }
    // The style callback can finish after later recompositions. So it calls the newest update and
    // first-style lambdas, not those captured when the load began.
    val latestUpdate by rememberUpdatedState(update)
    val latestFirst by rememberUpdatedState(onFirstStyle)
    fun load(map: MapLibreMap, dark: Boolean) {
        // Skips while a load is in flight, or when the loaded style already matches. A theme
        // switch during a load is retried on the next recomposition, because AndroidView's update
        // still sees holder.dark differing from isDark.
        if (holder.loading || holder.dark == dark) return
        holder.loading = true
        map.setStyle(Style.Builder().fromUri(SandzakRegion.styleUrl(dark))) { style ->
            holder.style = style
            holder.dark = dark
            holder.loading = false
            SandzakRegion.maskOutside(style, dark)
            // configured stays true across reloads, so the listeners and camera setup from
            // onFirstStyle are never added twice.
            if (!holder.configured) { holder.configured = true; latestFirst(map, style) }
            latestUpdate(map, style)
        }
    }
    AndroidView(
        factory = { mapView.apply { getMapAsync { map -> holder.map = map; load(map, isDark) } } },
        modifier = modifier,
        update = {
            val map = holder.map ?: return@AndroidView
            if (holder.dark != isDark) load(map, isDark) else holder.style?.let { update(map, it) }
        },
    )
}

/**
 * POI features carry their id for the click lookup and an icon name built from the category:
 * category x gives "poi-x". The icon layer, and the markers passed to it, are set up only when the
 * source is first created.
 */
private fun Style.poi(places: List<Place>, markers: Map<String, android.graphics.Bitmap>) {
    val features = places.map { p ->
        Feature.fromGeometry(Point.fromLngLat(p.lng, p.lat)).apply {
            addStringProperty("id", p.id)
            addStringProperty("icon", "poi-${p.category}")
        }
    }
    val source = getSourceAs<GeoJsonSource>("poi")
    if (source != null) source.setGeoJson(FeatureCollection.fromFeatures(features))
    else { addSource(GeoJsonSource("poi", FeatureCollection.fromFeatures(features))); addPoiIconLayer(markers) }
}

// ---------- explore ----------

/** Routes and places of the region; a tap on a route or a place reaches its callback. */
@Composable
internal fun ExploreMap(
    routes: List<RouteSummary>,
    places: List<Place>,
    isDark: Boolean,
    onRouteClick: (routeId: String, routeName: String) -> Unit,
    onPlaceClick: (Place) -> Unit,
    camera: ExploreMapCamera,
    modifier: Modifier = Modifier,
) {
    // These fields are rewritten on every recomposition, so the click listener, registered once,
    // reads the current places and callbacks.
    val holder = remember { ExploreMapHolder() }
    holder.places = places
    holder.onRouteClick = onRouteClick
    holder.onPlaceClick = onPlaceClick
    val markers = rememberCategoryMarkers()
    RegionMap(isDark, modifier, onFirstStyle = { map, _ ->
        SandzakRegion.configure(map)
        camera.bind(map)
        map.addOnCameraIdleListener { SandzakRegion.clampCenter(map) }
        map.addOnMapClickListener { at ->
            val p = map.projection.toScreenLocation(at)
            // Places are checked first, so a tap on a place lying on a route opens the place. The
            // id is matched back to the current list, and an id with no match falls through to the
            // routes.
            map.queryRenderedFeatures(p, "poi-dots").firstOrNull()?.getStringProperty("id")
                ?.let { id -> holder.places.firstOrNull { it.id == id } }
                ?.let { holder.onPlaceClick(it); return@addOnMapClickListener true }
            // The route's id and name come from the feature properties set below. Returning false
            // leaves the tap unconsumed.
            map.queryRenderedFeatures(p, "routes-line").firstOrNull()
                ?.let { holder.onRouteClick(it.getStringProperty("id"), it.getStringProperty("name")); true } ?: false
        }
    }) { _, style ->
        style.put("routes", routes.mapNotNull { r ->
            r.geom?.points()?.takeIf { it.size >= 2 }?.let { pts ->
                Feature.fromGeometry(LineString.fromLngLats(pts)).apply {
                    addStringProperty("id", r.id)
                    addStringProperty("name", r.name)
                    // Each route carries its sport colour as a property, and the line layer reads
                    // that colour per feature through Expression.get("color").
                    addStringProperty("color", Theme.sport(r.sport).hex())
                }
            }
        }) { LineLayer("$it-line", it).withProperties(PropertyFactory.lineColor(Expression.get("color")), PropertyFactory.lineWidth(4f)) }
        style.poi(places, markers)
    }
}

/** The places of the region, without taps. */
@Composable
internal fun DiscoverMap(places: List<Place>, isDark: Boolean, modifier: Modifier = Modifier) {
    val markers = rememberCategoryMarkers()
    // Unlike ExploreMap, the camera starts at the region's initial view instead of being bound to
    // a camera held by the caller.
    RegionMap(isDark, modifier, onFirstStyle = { map, _ ->
        SandzakRegion.configure(map)
        SandzakRegion.applyInitialCamera(map)
    }) { _, style -> style.poi(places, markers) }
}

/** A map whose camera target, once it rests, is the picked location (the caller draws the pin). */
@Composable
internal fun PickLocationMap(onCenterChanged: (LatLng) -> Unit, isDark: Boolean, modifier: Modifier = Modifier) {
    // Both the idle listener and the immediate call report the camera target. The caller therefore
    // has a location before the user moves the map.
    val latest by rememberUpdatedState(onCenterChanged)
    RegionMap(isDark, modifier, onFirstStyle = { map, _ ->
        SandzakRegion.configure(map)
        SandzakRegion.applyInitialCamera(map)
        map.addOnCameraIdleListener { map.cameraPosition.target?.let { latest(it) } }
        map.cameraPosition.target?.let { latest(it) }
    }) { _, _ -> }
}

/** A place, its trailhead and the routes that lead there. */
@Composable
internal fun PlaceApproachMap(place: PlaceDetail, dark: Boolean, modifier: Modifier = Modifier) {
    val c = Theme.colors
    // Fitted once, on the first style. The fit covers the place, its trailhead when both
    // coordinates exist, and every approach and approximate-route point.
    RegionMap(dark, modifier, onFirstStyle = { map, _ ->
        val all = listOf(Point.fromLngLat(place.lng, place.lat)) +
            listOfNotNull(place.trailheadLat?.let { lat -> place.trailheadLng?.let { Point.fromLngLat(it, lat) } }) +
            place.approachRoutes.flatMap { it.geom?.points().orEmpty() } + place.approxRoute?.points().orEmpty()
        map.fit(all)
    }) { _, style ->
        style.put("approach", place.approachRoutes.mapNotNull { r ->
            r.geom?.points()?.takeIf { it.size >= 2 }?.let { Feature.fromGeometry(LineString.fromLngLats(it)) }
        }) { LineLayer("$it-line", it).withProperties(PropertyFactory.lineColor(c.primary.hex()), PropertyFactory.lineWidth(4f)) }
        // A missing approximate route gives an empty list, which clears the line.
        style.line("approx", place.approxRoute?.points().orEmpty(), c.textTertiary.hex(), 3f)
        // The trailhead is drawn only when its latitude and longitude are both present.
        style.dots("trailhead", listOfNotNull(place.trailheadLat?.let { lat -> place.trailheadLng?.let { Feature.fromGeometry(Point.fromLngLat(it, lat)) } }), c.textSecondary.hex())
        style.dots("place", listOf(Feature.fromGeometry(Point.fromLngLat(place.lng, place.lat))), Theme.category(place.category).hex(), 8f)
    }
}

// ---------- tracks ----------

/**
 * A recorded or planned track. With [markerEnabled], [selected] is marked (with [readout] over
 * the map) and a tap on the track scrubs: [onScrub] gets the index of the nearest point.
 */
@Composable
internal fun TrackMap(
    coords: List<LatLng>,
    selected: LatLng? = null,
    isDark: Boolean = Theme.colors.isDark,
    modifier: Modifier = Modifier,
    readout: String? = null,
    onScrub: ((Int) -> Unit)? = null,
    markerEnabled: Boolean = true,
) {
    val c = Theme.colors
    // The click listener is set once, so it reads the track and the scrub callback through these
    // states.
    val latestCoords by rememberUpdatedState(coords)
    val latestScrub by rememberUpdatedState(onScrub)
    // A plain remembered holder, not state, so recording the fitted track does not trigger another
    // recomposition.
    val fitted = remember { object { var coords: List<LatLng>? = null } }
    Box(modifier) {
        RegionMap(isDark, Modifier.matchParentSize(), onFirstStyle = { map, _ ->
            map.addOnMapClickListener { at ->
                val scrub = latestScrub ?: return@addOnMapClickListener false
                val p = map.projection.toScreenLocation(at)
                // Picks the nearest point by on-screen pixel distance, projecting every track
                // point on each tap. Points 10 px and 25 px from the tap choose the first.
                val i = latestCoords.indices.minByOrNull { val q = map.projection.toScreenLocation(latestCoords[it]); Math.hypot((q.x - p.x).toDouble(), (q.y - p.y).toDouble()) }
                i?.let { scrub(it) }
                // An empty track gives no index, and the tap is left unconsumed. The same happens
                // without a scrub callback.
                i != null
            }
        }) { map, style ->
            // the track may come after the map: the camera fits it once it is there
            if (coords.isNotEmpty() && fitted.coords != coords) { fitted.coords = coords; map.fit(coords.map { it.point() }) }
            style.line("track", coords.map { it.point() }, c.accent.hex())
            // Start and end share one dot layer. A one-point track gets both dots on the same
            // spot.
            style.dots("ends", listOfNotNull(coords.firstOrNull(), coords.lastOrNull()).map { Feature.fromGeometry(it.point()) }, c.primary.hex(), 5f)
            // The selected dot is cleared when the marker is off or nothing is selected.
            style.dots("selected", if (markerEnabled && selected != null) listOf(Feature.fromGeometry(selected.point())) else emptyList(), c.danger.hex(), 7f)
        }
        if (markerEnabled && readout != null) {
            Text(readout, style = AppType.caption, color = c.textPrimary, modifier = Modifier.align(Alignment.TopStart).padding(Theme.Space.sm))
        }
    }
}

/** The route being followed, with the rider's position from [RouteFollowEngine]. */
@Composable
internal fun FollowMap(points: List<RoutePoint>, isDark: Boolean, modifier: Modifier = Modifier) {
    val c = Theme.colors
    // Each new position recomposes, so update runs again and the camera recentres on the rider
    // without changing the zoom.
    val me by RouteFollowEngine.userLatLng.collectAsState()
    RegionMap(isDark, modifier, onFirstStyle = { map, _ -> map.fit(points.map { it.point() }) }) { map, style ->
        style.line("follow", points.map { it.point() }, c.accent.hex(), 5f)
        style.dots("me", listOfNotNull(me).map { Feature.fromGeometry(it.point()) }, c.primary.hex(), 7f)
        me?.let { map.moveCamera(CameraUpdateFactory.newLatLng(it)) }
    }
}

// ---------- editing ----------

/**
 * A route's anchors drawn over the map: a tap adds a point, a drag moves the anchor under the
 * finger or pans (routeEditTap). With [showTrackEndpoints] the ends are marked and stay put; the
 * line shows [displayLine] (a snapped route) when given.
 */
@Composable
internal fun RouteEditMap(
    points: List<RoutePoint>,
    onPointsChange: (List<RoutePoint>) -> Unit,
    isDark: Boolean,
    modifier: Modifier = Modifier,
    showTrackEndpoints: Boolean = false,
    mirrorDragMarkerToRoutePoints: Boolean = true,
    displayLine: List<RoutePoint>? = null,
    onMapReady: (MapLibreMap) -> Unit = {},
) {
    val c = Theme.colors
    // pointerInput(Unit) never restarts, so the gesture loop reads the current points, flags and
    // callback through these State objects.
    val anchors = rememberUpdatedState(points)
    val lock = rememberUpdatedState(showTrackEndpoints)
    val change = rememberUpdatedState(onPointsChange)
    val allowAdd = rememberUpdatedState(mirrorDragMarkerToRoutePoints)
    // Null until the first style loads. The gesture handler gets the map from here.
    val mapRef: MutableState<MapLibreMap?> = remember { mutableStateOf(null) }
    Box(modifier) {
        RegionMap(isDark, Modifier.matchParentSize(), onFirstStyle = { map, _ ->
            mapRef.value = map
            if (points.isEmpty()) SandzakRegion.applyInitialCamera(map) else map.fit(points.map { it.point() })
            onMapReady(map)
        }) { _, style ->
            style.line("edit", (displayLine ?: points).map { it.point() }, c.accent.hex())
            // Anchors always come from the raw points, even when the line shows displayLine.
            style.dots("anchors", points.map { Feature.fromGeometry(it.point()) }, c.surface.hex(), 5f)
            style.dots("endpoints", if (showTrackEndpoints) listOfNotNull(points.firstOrNull(), points.lastOrNull()).map { Feature.fromGeometry(it.point()) } else emptyList(), c.primary.hex(), 7f)
        }
        // A transparent box laid over the map takes the pointer events for editing.
        Box(Modifier.matchParentSize().pointerInput(Unit) { awaitEachGesture { routeEditTap(anchors, lock, change, allowAdd, mapRef) } })
    }
}

/**
 * A route with [bands] of surfaces and the range [from]..[to] in [accentColor]: a tap moves the
 * nearer end, a drag moves an end or pans (surfaceEditTap).
 */
@Composable
internal fun SurfaceEditMap(
    geometry: List<RoutePoint>,
    bands: List<SurfaceSpan>,
    from: Int,
    to: Int,
    accentColor: String,
    onRangeChange: (Int, Int) -> Unit,
    isDark: Boolean,
    modifier: Modifier = Modifier,
    onMapReady: (MapLibreMap) -> Unit = {},
) {
    val c = Theme.colors
    val coords = rememberUpdatedState(geometry)
    val fromState = rememberUpdatedState(from)
    val toState = rememberUpdatedState(to)
    val change = rememberUpdatedState(onRangeChange)
    val mapRef: MutableState<MapLibreMap?> = remember { mutableStateOf(null) }
    Box(modifier) {
        RegionMap(isDark, Modifier.matchParentSize(), onFirstStyle = { map, _ ->
            mapRef.value = map
            map.fit(geometry.map { it.point() })
            onMapReady(map)
        }) { _, style ->
            fun span(a: Int, b: Int) = geometry.subList(a.coerceIn(0, geometry.size), (b + 1).coerceIn(0, geometry.size)).map { it.point() }
            // span(a, b) takes points a through b inclusive, clamped to the route. With 10 points,
            // span(3, 5) gives indices 3 to 5, and span(8, 20) gives 8 and 9.
            style.line("route", geometry.map { it.point() }, c.textTertiary.hex())
            // Bands with fewer than two points after clamping are skipped. An unknown surface is
            // drawn in #888888.
            style.put("bands", bands.mapNotNull { s ->
                span(s.fromIdx, s.toIdx).takeIf { it.size >= 2 }?.let { pts ->
                    Feature.fromGeometry(LineString.fromLngLats(pts)).apply { addStringProperty("color", Surface.from(s.surface)?.hex ?: "#888888") }
                }
            }) { LineLayer("$it-line", it).withProperties(PropertyFactory.lineColor(Expression.get("color")), PropertyFactory.lineWidth(5f)) }
            // The range line is drawn only when from < to. Equal ends show just the end dots.
            style.line("range", if (from < to) span(from, to) else emptyList(), accentColor, 6f)
            // getOrNull drops the dot for an end index that lies outside the route.
            style.dots("range-ends", listOfNotNull(geometry.getOrNull(from), geometry.getOrNull(to)).map { Feature.fromGeometry(it.point()) }, accentColor, 7f)
        }
        // As in RouteEditMap, the overlay takes gestures and reads the range and callback through
        // the State holders.
        Box(Modifier.matchParentSize().pointerInput(Unit) { awaitEachGesture { surfaceEditTap(coords, fromState, toState, change, mapRef) } })
    }
}

/** A route and its markers: a tap on a marker reaches [onMarkerClick], elsewhere [onTap] with its place. */
@Composable
internal fun MarkerEditMap(
    geom: List<RoutePoint>,
    markers: List<RouteMarker>,
    onTap: (Double, Double) -> Unit,
    onMarkerClick: (String) -> Unit,
    isDark: Boolean,
    modifier: Modifier = Modifier,
) {
    val c = Theme.colors
    val latestTap by rememberUpdatedState(onTap)
    val latestMarker by rememberUpdatedState(onMarkerClick)
    RegionMap(isDark, modifier, onFirstStyle = { map, _ ->
        map.fit(geom.map { it.point() })
        map.addOnMapClickListener { at ->
            val hit = map.queryRenderedFeatures(map.projection.toScreenLocation(at), "markers-dots").firstOrNull()
            // A hit on the markers layer reports the marker id. Any other tap reports latitude,
            // then longitude.
            if (hit != null) latestMarker(hit.getStringProperty("id")) else latestTap(at.latitude, at.longitude)
            // Every tap is consumed.
            true
        }
    }) { _, style ->
        style.line("route", geom.map { it.point() }, c.accent.hex())
        style.dots("markers", markers.map { m ->
            Feature.fromGeometry(Point.fromLngLat(m.lng, m.lat)).apply { addStringProperty("id", m.id); addStringProperty("kind", m.kind) }
        }, c.danger.hex(), 8f)
    }
}
