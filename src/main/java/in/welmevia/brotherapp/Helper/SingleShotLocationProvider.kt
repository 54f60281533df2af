/*
 * Turns one LocationManager fix into a GPSCoordinates holding only latitude and longitude, which
 * is passed once to the caller's LocationCallback.
 */
package `in`.welmevia.brotherapp.Helper

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

/**
 * Asks the platform's LocationManager for one fix, from GPS when it is on, else from the network.
 */
object SingleShotLocationProvider {

    interface LocationCallback {
        fun onNewLocationAvailable(location: GPSCoordinates)
    }

    class GPSCoordinates(val latitude: Double, val longitude: Double)

    /**
     * The lint check is silenced, so the caller must already hold location permission or the
     * request throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    fun requestSingleUpdate(context: Context, callback: LocationCallback) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        /**
         * Only the GPS switch is checked; whenever GPS is off, the network provider is asked
         * instead.
         */
        val provider = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        /**
         * The null looper makes the callback run on the calling thread's looper, so this must be
         * called from a thread that has one.
         */
        locationManager.requestSingleUpdate(provider, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                callback.onNewLocationAvailable(GPSCoordinates(location.latitude, location.longitude))
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }, null)
    }
}
