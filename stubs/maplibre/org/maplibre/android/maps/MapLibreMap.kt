/*
 * Stand-in for MapLibre's Android SDK (a native renderer that can't run on a JVM or under
 * Robolectric): the map holds its camera, limits, style and listeners as set. Its projection is
 * Web Mercator around the camera (512-pixel world at zoom 0), so screen points and coordinates
 * map both ways as on a device, and queryRenderedFeatures answers from the GeoJSON sources of the
 * layers near a point.
 */
package org.maplibre.android.maps

import android.graphics.PointF
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiLineString
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

class MapLibreMap internal constructor(private val view: MapView) {
    private var camera = CameraPosition(LatLng(0.0, 0.0), 0.0)
    private var targetBounds: LatLngBounds? = null
    private var pending: CameraUpdate? = null
    private val clickListeners = mutableListOf<OnMapClickListener>()
    private val idleListeners = mutableListOf<OnCameraIdleListener>()
    private val moveListeners = mutableListOf<OnCameraMoveListener>()

    var minZoomLevel = 0.0
        private set
    var maxZoomLevel = 25.5
        private set
    var style: Style? = null
        private set
    val projection = Projection()

    var cameraPosition: CameraPosition
        get() = camera
        set(value) { move(value) }

    fun interface OnMapClickListener { fun onMapClick(point: LatLng): Boolean }
    fun interface OnCameraIdleListener { fun onCameraIdle() }
    fun interface OnCameraMoveListener { fun onCameraMove() }

    fun addOnMapClickListener(l: OnMapClickListener) { clickListeners += l }
    fun removeOnMapClickListener(l: OnMapClickListener) { clickListeners -= l }
    fun addOnCameraIdleListener(l: OnCameraIdleListener) { idleListeners += l }
    fun removeOnCameraIdleListener(l: OnCameraIdleListener) { idleListeners -= l }
    fun addOnCameraMoveListener(l: OnCameraMoveListener) { moveListeners += l }
    fun removeOnCameraMoveListener(l: OnCameraMoveListener) { moveListeners -= l }

    fun setStyle(builder: Style.Builder, loaded: Style.OnStyleLoaded? = null) = setStyle(builder.uri, loaded)
    fun setStyle(uri: String, loaded: Style.OnStyleLoaded? = null) {
        val s = Style(uri)
        style = s
        // on a device the style comes over the network, after the view has its size: here it is
        // handed over once the view is laid out
        view.post {
            if (style !== s) return@post
            if (view.width > 0 && view.height > 0) loaded?.onStyleLoaded(s)
            else view.addOnLayoutChangeListener(object : android.view.View.OnLayoutChangeListener {
                override fun onLayoutChange(v: android.view.View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                    if (r <= l || b <= t) return
                    v.removeOnLayoutChangeListener(this)
                    v.post { if (style === s) loaded?.onStyleLoaded(s) }
                }
            })
        }
    }
    /**
     * The callback runs at once whenever a style has been set, even before setStyle's own callback
     * fires, unlike MapLibre, which waits until the style has loaded.
     */
    fun getStyle(loaded: Style.OnStyleLoaded) { style?.let(loaded::onStyleLoaded) }

    fun setLatLngBoundsForCameraTarget(bounds: LatLngBounds?) { targetBounds = bounds; clampCamera() }
    fun setMinZoomPreference(zoom: Double) { minZoomLevel = zoom; clampCamera() }
    fun setMaxZoomPreference(zoom: Double) { maxZoomLevel = zoom; clampCamera() }

    /** An update that needs the view's size (a bounds fit) waits until the view has one. */
    fun moveCamera(update: CameraUpdate) {
        val p = update.getCameraPosition(this)
        pending = if (p == null && (view.width == 0 || view.height == 0)) update else null
        p?.let(::move); cameraIdle()
    }
    /**
     * The update is applied at once and the idle listeners run straight away, so no move events
     * come in between, unlike MapLibre, which animates the camera over time.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)
    /**
     * The duration is ignored and the camera jumps at once, unlike MapLibre, which animates over
     * that many milliseconds.
     */
    fun animateCamera(update: CameraUpdate, durationMs: Int) = moveCamera(update)
    fun easeCamera(update: CameraUpdate) = moveCamera(update)

    /** The camera that shows [bounds] inside the view less [padding] (left, top, right, bottom). */
    fun getCameraForLatLngBounds(bounds: LatLngBounds, padding: IntArray): CameraPosition? {
        val w = view.width - padding[0] - padding[2]
        val h = view.height - padding[1] - padding[3]
        if (w <= 0 || h <= 0) return null
        val (x1, y1) = world(LatLng(bounds.latitudeNorth, bounds.longitudeWest), 0.0)
        val (x2, y2) = world(LatLng(bounds.latitudeSouth, bounds.longitudeEast), 0.0)
        val zoom = log2(min(w / (x2 - x1).coerceAtLeast(1e-9), h / (y2 - y1).coerceAtLeast(1e-9))).coerceIn(minZoomLevel, maxZoomLevel)
        // the bounds' centre sits in the middle of the padded area, not of the view
        val scale = Math.pow(2.0, zoom)
        val target = fromWorld((x1 + x2) / 2 * scale - (padding[0] - padding[2]) / 2.0, (y1 + y2) / 2 * scale - (padding[1] - padding[3]) / 2.0, zoom)
        return CameraPosition.Builder(camera).target(target).zoom(zoom).build()
    }

    /** Features of the GeoJSON sources of [layerIds] (all layers when none) drawn at [point]. */
    fun queryRenderedFeatures(point: PointF, vararg layerIds: String): List<Feature> {
        val s = style ?: return emptyList()
        // Layer filters are never consulted, so a feature that a layer's filter hides can still be
        // returned, unlike MapLibre, which returns only features it actually drew.
        return s.layers.filter { layerIds.isEmpty() || it.id in layerIds }.flatMap { layer ->
            val source = s.getSource(layer.sourceId) as? GeoJsonSource ?: return@flatMap emptyList()
            // The added 12-pixel margin widens every hit test beyond the drawn width or radius;
            // MapLibre matches a point only against the rendered geometry.
            val reach = when (layer) {
                is LineLayer -> (layer.properties["line-width"] as? Float ?: 2f) / 2 + 12f
                is CircleLayer -> (layer.properties["circle-radius"] as? Float ?: 5f) + 12f
                else -> 24f
            }
            source.features.filter { f -> hits(f, point, reach) }
        }
    }

    /**
     * Only a polygon's outer ring is tested, so a point inside a hole still counts as a hit,
     * unlike MapLibre's rendered fill.
     */
    private fun hits(f: Feature, p: PointF, reach: Float): Boolean = when (val g = f.geometry()) {
        is Point -> near(listOf(g), p, reach, line = false)
        is LineString -> near(g.coordinates(), p, reach, line = true)
        is MultiLineString -> g.coordinates().any { near(it, p, reach, line = true) }
        is Polygon -> inside(g.coordinates().first(), p)
        else -> false
    }

    private fun near(pts: List<Point>, p: PointF, reach: Float, line: Boolean): Boolean {
        val s = pts.map { projection.toScreenLocation(LatLng(it.latitude(), it.longitude())) }
        if (!line || s.size < 2) return s.any { hypot(it.x - p.x, it.y - p.y) <= reach }
        return s.zipWithNext().any { (a, b) ->
            val dx = b.x - a.x
            val dy = b.y - a.y
            val len = dx * dx + dy * dy
            val t = if (len == 0f) 0f else (((p.x - a.x) * dx + (p.y - a.y) * dy) / len).coerceIn(0f, 1f)
            hypot(a.x + t * dx - p.x, a.y + t * dy - p.y) <= reach
        }
    }

    private fun inside(ring: List<Point>, p: PointF): Boolean {
        val s = ring.map { projection.toScreenLocation(LatLng(it.latitude(), it.longitude())) }
        var inside = false
        for (i in s.indices) {
            val a = s[i]
            val b = s[(i + s.size - 1) % s.size]
            if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) inside = !inside
        }
        return inside
    }

    internal fun click(x: Float, y: Float) {
        val at = projection.fromScreenLocation(PointF(x, y))
        clickListeners.toList().firstOrNull { it.onMapClick(at) }
    }

    internal fun panBy(dx: Float, dy: Float) {
        val c = camera.target ?: return
        val (x, y) = world(c, camera.zoom)
        move(CameraPosition.Builder(camera).target(fromWorld(x + dx, y + dy, camera.zoom)).build())
    }

    internal fun cameraIdle() = idleListeners.toList().forEach { it.onCameraIdle() }

    internal fun clampCamera() { pending?.let(::moveCamera) ?: move(camera) }

    private fun move(p: CameraPosition) {
        val b = targetBounds
        val t = p.target?.let { if (b == null) it else LatLng(it.latitude.coerceIn(b.latitudeSouth, b.latitudeNorth), it.longitude.coerceIn(b.longitudeWest, b.longitudeEast)) }
        camera = CameraPosition(t, p.zoom.coerceIn(minZoomLevel, maxZoomLevel), p.tilt, p.bearing)
        moveListeners.toList().forEach { it.onCameraMove() }
    }

    /** Web Mercator pixels of [p] in a world 512·2^zoom pixels wide. */
    private fun world(p: LatLng, zoom: Double): Pair<Double, Double> {
        val size = 512 * Math.pow(2.0, zoom)
        val lat = Math.toRadians(p.latitude.coerceIn(-85.05112878, 85.05112878))
        return (p.longitude + 180) / 360 * size to (1 - ln(tan(lat) + 1 / Math.cos(lat)) / PI) / 2 * size
    }

    private fun fromWorld(x: Double, y: Double, zoom: Double): LatLng {
        val size = 512 * Math.pow(2.0, zoom)
        val lng = x / size * 360 - 180
        val lat = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y / size))) - PI / 2)
        return LatLng(lat, lng)
    }

    /** Screen pixels of the view and coordinates, both ways, around the camera. */
    inner class Projection {
        fun toScreenLocation(p: LatLng): PointF {
            val c = camera.target ?: LatLng()
            val (x, y) = world(p, camera.zoom)
            val (cx, cy) = world(c, camera.zoom)
            return PointF((x - cx + view.width / 2.0).toFloat(), (y - cy + view.height / 2.0).toFloat())
        }

        fun fromScreenLocation(p: PointF): LatLng {
            val c = camera.target ?: LatLng()
            val (cx, cy) = world(c, camera.zoom)
            return fromWorld(cx + p.x - view.width / 2.0, cy + p.y - view.height / 2.0, camera.zoom)
        }
    }
}
