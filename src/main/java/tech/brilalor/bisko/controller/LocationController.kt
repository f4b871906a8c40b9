/*
 * Obtains one location fix from the fused location provider and keeps it in companion state, so
 * getCurrentLocation can be read statically. Constructing an instance stores the context and
 * delegate in shared companion fields, with the latest instance winning. It then requests
 * high-accuracy updates. The first update triggers a read of lastLocation, stores the result and
 * notifies the delegate, and the updates are then removed. Until that happens, getCurrentLocation
 * returns null.
 */
package tech.brilalor.bisko.controller

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log
import com.brilalor.bisko_sdk.interface_.LocationDelegate
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import tech.brilalor.bisko.model.GeoLocationModel

internal class LocationController(mContext: Context, mLocationDelegate: LocationDelegate) {

    companion object {
        private var context: Context? = null
        private var mFusedLocationClient: FusedLocationProviderClient? = null
        private var mLastLocation: Location? = null
        private var locationDelegate: LocationDelegate? = null

        /**
         * Latitude and longitude are converted with Double.toString, so the model holds decimal
         * strings.
         */
        fun getCurrentLocation(): GeoLocationModel? {
            try {
                mLastLocation?.let {
                    return GeoLocationModel(it.latitude.toString(), it.longitude.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        @SuppressLint("MissingPermission")
        private fun initializeLastLocation() {
            // Reads lastLocation instead of using the LocationResult that was delivered. On
            // failure or a null result it only logs, and the delegate is not called.
            mFusedLocationClient!!.lastLocation.addOnCompleteListener {
                if (it.isSuccessful && it.result != null) {
                    mLastLocation = it.result
                    locationDelegate?.onLocationCompleted(getCurrentLocation())
                } else {
                    Log.e("LocationDialog", "getLastLocation:exception: ${it.exception?.message}")
                }
            }
        }
    }

    /**
     * Kept per instance so that the same callback object can be passed to removeLocationUpdates.
     */
    private var locationCallback: LocationCallback? = null

    init {
        context = mContext
        locationDelegate = mLocationDelegate

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context!!)
        requestLastLocation()
    }

    @SuppressLint("MissingPermission")
    fun requestLastLocation() {
        val mLocationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // The interval is in milliseconds, so this is 10 seconds.
            interval = 10 * 1000
        }

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                LocationController.initializeLastLocation()

                // Removing the updates after the first result makes each request one-shot. Calling
                // requestLastLocation again replaces locationCallback and starts a new request.
                mFusedLocationClient?.removeLocationUpdates(locationCallback)
            }
        }

        mFusedLocationClient?.requestLocationUpdates(
            mLocationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

}
