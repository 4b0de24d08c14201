/*
 * Each call of get returns a new LiveData with no starting value, filled later by a callback. With
 * Play services ready it asks the fused client for its last location. A null result there falls
 * back to fromLocationManager, and a failed task becomes an ErrorResponse. fromLocationManager
 * tries the GPS provider's last fix, then the network provider's. If both are null it waits for a
 * single GPS update, and if no fix ever comes, nothing is emitted.
 */
package ir.nordetor.application.view.nearby

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng

/**
 * Emits the user's position once: from the fused provider where Google Play services runs, else
 * from the platform's location manager (last known fix, or the next one).
 */
object LocationLiveData {
    /**
     * The lint check is only silenced; the caller must hold location permission.
     */
    @SuppressLint("MissingPermission")
    fun get(client: FusedLocationProviderClient): LiveData<LocationResponse> {
        val liveData = MutableLiveData<LocationResponse>()
        val context = client.applicationContext
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            // Task listeners added without an executor run on the main thread, so value is set
            // directly. A failure with no message falls back to the exception's toString.
            client.lastLocation
                .addOnSuccessListener { location ->
                    if (location != null) liveData.value = LocationResponse.SuccessResponse(LatLng(location.latitude, location.longitude))
                    else fromLocationManager(context, liveData)
                }
                .addOnFailureListener { liveData.value = LocationResponse.ErrorResponse(it.message ?: it.toString()) }
        } else {
            fromLocationManager(context, liveData)
        }
        return liveData
    }

    @SuppressLint("MissingPermission")
    private fun fromLocationManager(context: Context, liveData: MutableLiveData<LocationResponse>) {
        try {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (last != null) {
                liveData.value = LocationResponse.SuccessResponse(LatLng(last.latitude, last.longitude))
                return
            }
            // Zero time and zero distance accept the first fix at once. The main looper lets the
            // listener set value on the main thread.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Removing the listener first keeps the answer to one value.
                    manager.removeUpdates(this)
                    liveData.value = LocationResponse.SuccessResponse(LatLng(location.latitude, location.longitude))
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
                override fun onProviderEnabled(provider: String) = Unit
                override fun onProviderDisabled(provider: String) = Unit
            }, Looper.getMainLooper())
        } catch (e: Exception) {
            // For example, a SecurityException when permission is missing becomes an
            // ErrorResponse.
            liveData.value = LocationResponse.ErrorResponse(e.message ?: e.toString())
        }
    }
}
