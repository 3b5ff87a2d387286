/*
 * Stand-in for Google Play services' fused location provider (play-services-location needs the
 * Play services host, which no JVM or Robolectric run has). Compiled in place of the library with
 * only the members the app calls, it hands on the device's own fixes from Android's
 * LocationManager (GPS provider), which a Robolectric run can feed.
 */
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class LocationRequest private constructor(val priority: Int, val intervalMillis: Long, val minUpdateDistanceMeters: Float) {
    class Builder(private val priority: Int, private val intervalMillis: Long) {
        private var minDistance = 0f
        fun setMinUpdateDistanceMeters(meters: Float) = apply { minDistance = meters }
        fun build() = LocationRequest(priority, intervalMillis, minDistance)
    }
}

class LocationResult private constructor(val locations: List<Location>) {
    companion object {
        @JvmStatic fun create(locations: List<Location>) = LocationResult(locations)
    }
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

object LocationServices {
    @JvmStatic fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)
}

class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(LocationManager::class.java)!!

    /** Each fix of the GPS provider reaches [callback] on [looper], as the request spaces them. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
        listeners[callback] = listener
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.intervalMillis, request.minUpdateDistanceMeters, listener, looper)
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let(manager::removeUpdates)
    }

    private companion object {
        /** As in Play services, a callback is known by itself, whichever client registered it. */
        val listeners = HashMap<LocationCallback, LocationListener>()
    }
}
