package ir.nordetor.application.view.nearby

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.GoogleMap

/**
 * Emits true once the map has finished loading its tiles.
 */
object MapLoadedLiveData {
    fun get(map: GoogleMap): LiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        map.setOnMapLoadedCallback { liveData.value = true }
        return liveData
    }
}
