package ir.nordetor.application.view.nearby

import com.google.android.gms.maps.model.LatLng

/**
 * One answer of LocationLiveData: the user's position, or the message of why it is unknown.
 */
sealed class LocationResponse {
    class SuccessResponse(val location: LatLng) : LocationResponse()
    class ErrorResponse(val errorMessage: String) : LocationResponse()
}
