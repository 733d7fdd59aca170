package com.obvizo.v2.core.common.utils

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

/**
 * Listens to the location updates it is registered for until the first one, then stops them; fails when none came
 * within the timeout
 */
class TimeoutableLocationListener(private val locationManager: LocationManager?, timeout: Long, private val listener: GeolocationListener) :
    LocationListener {

    /** Told once: the first location, or the failure */
    interface GeolocationListener {
        fun onLocationChanged(location: Location)
        fun onLocationFailed(message: String)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val timeoutRunnable = Runnable {
        locationManager?.removeUpdates(this)
        listener.onLocationFailed("Timeout")
    }

    init {
        handler.postDelayed(timeoutRunnable, timeout)
    }

    override fun onLocationChanged(location: Location) {
        handler.removeCallbacks(timeoutRunnable)
        locationManager?.removeUpdates(this)
        listener.onLocationChanged(location)
    }
}
