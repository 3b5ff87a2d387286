/*
 * Stand-in for MapLibre's Android SDK (a native renderer that can't run on a JVM or under
 * Robolectric): a plain view that holds one MapLibreMap. It draws nothing; a tap on it reaches the
 * map's click listeners at the point the projection gives, and a drag pans the camera.
 */
package org.maplibre.android.maps

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/** The library's entry point: nothing to set up in the stand-in. */
object MapLibre {
    @JvmStatic fun getInstance(context: Context): MapLibre = this
}

fun interface OnMapReadyCallback { fun onMapReady(map: MapLibreMap) }

class MapView(context: Context) : FrameLayout(context) {
    private val map = MapLibreMap(this)
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false
    var destroyed = false
        private set

    fun onCreate(state: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(out: Bundle) {}
    fun onDestroy() { destroyed = true }

    /** Hands the map on once the view has its size (the projection needs it). */
    fun getMapAsync(callback: OnMapReadyCallback) {
        post { if (!destroyed) callback.onMapReady(map) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        map.clampCamera()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = e.x; downY = e.y; lastX = e.x; lastY = e.y; dragging = false }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && (Math.abs(e.x - downX) > slop || Math.abs(e.y - downY) > slop)) dragging = true
                if (dragging) { map.panBy(lastX - e.x, lastY - e.y); lastX = e.x; lastY = e.y }
            }
            MotionEvent.ACTION_UP -> if (dragging) map.cameraIdle() else map.click(e.x, e.y)
        }
        return true
    }
}
