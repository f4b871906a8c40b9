// Stand-in for Google Play services' fused location API (com.google.android.gms:play-services-location),
// which delivers no location where Play services are missing. Only what LocationController calls, built
// on Android's own LocationManager.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class LocationRequest private constructor() {
    /**
     * A new request starts at priority 0 here, whereas the library's LocationRequest.create starts
     * at balanced power accuracy.
     */
    var priority = 0
    var interval = 0L

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100

        fun create() = LocationRequest()
    }
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {
    }
}

class LocationResult(val locations: List<Location>)

@SuppressLint("MissingPermission")
class FusedLocationProviderClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /**
     * The newest fix that any enabled provider holds, or null.
     */
    val lastLocation: Task<Location>
        get() = Tasks.forResult(locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time })

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback?, looper: Looper) {
        if (callback == null) return
        // This stub reads only the GPS provider at high accuracy and only the network provider
        // otherwise, while the real fused client combines sources.
        val provider = if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)
            LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper)
    }

    fun removeLocationUpdates(callback: LocationCallback?) {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
    }
}
