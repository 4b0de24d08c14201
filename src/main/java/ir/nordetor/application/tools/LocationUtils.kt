/*
 * Computes the great-circle distance in kilometres between two map coordinates using the haversine
 * formula.
 */
package ir.nordetor.application.tools

import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class LocationUtils {
    companion object {
        fun calculateDistance(first: LatLng, second: LatLng): Double {
            val toRadians = { degrees: Double -> degrees * PI / 180.0 }
            val R = 6371 // Radius of the earth
            val latDistance = toRadians(second.latitude - first.latitude)
            val lonDistance = toRadians(second.longitude - first.longitude)
            // Holds the squared half-chord between the points: 0 when they coincide, 1 when they
            // are antipodal.
            val a = sin(latDistance / 2) * sin(latDistance / 2) +
                    sin(lonDistance / 2) * sin(lonDistance / 2) *
                    cos(toRadians(first.latitude)) * cos(toRadians(second.latitude))
            val c = 2 * atan2(sqrt(a), sqrt(1 - a))
            // Points one degree of latitude apart give c ≈ 0.01745 and about 111.2 km.
            return R * c
    }

    }
}
