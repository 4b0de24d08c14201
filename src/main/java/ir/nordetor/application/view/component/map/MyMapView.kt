/*
 * Wraps the Google Maps MapView so that one registered listener sees each touch event reaching the
 * intercept step; registerCallback sets that listener, and onInterceptTouchEvent reads it.
 */
package ir.nordetor.application.view.component.map

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.gms.maps.MapView

class MyMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : MapView(context, attrs, defStyleAttr) {

    interface MapViewCallback {
        fun onMapTouchEvent(ev: MotionEvent)

    }
    private var mapViewCallback: MapViewCallback? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        if (mapViewCallback!=null){
            mapViewCallback!!.onMapTouchEvent(ev)
        }

        // Interception is still decided by MapView, so the listener only observes events and never
        // consumes them.
        return super.onInterceptTouchEvent(ev)
    }


    fun registerCallback(callback: MapViewCallback) {
        this.mapViewCallback = callback
    }



}
