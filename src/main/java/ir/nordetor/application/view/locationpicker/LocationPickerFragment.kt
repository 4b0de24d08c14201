/*
 * Lets the user pick a location by dragging a map under a fixed pin, and keeps the camera's target
 * in centralLocation for the host activity to read. The fragment forwards its lifecycle calls to
 * MyMapView. It receives the map through onMapReady and gets raw touches through MapViewCallback.
 * Touch down and up play short animations that lift and drop the pin.
 */
package ir.nordetor.application.view.locationpicker

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng

import ir.nordetor.application.R
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.choosephotohelper.utils.hasPermissions
import ir.nordetor.application.view.component.map.MyMapView
import ir.nordetor.application.view.nearby.NearbyFragment

class LocationPickerFragment :
    BaseFragment(R.layout.fragment_location_picker),
    OnMapReadyCallback,
    MyMapView.MapViewCallback {
    companion object {
        fun newInstance(): LocationPickerFragment {
            return LocationPickerFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // MyMapView needs onCreate before getMapAsync. It is resumed here as well, so the map
        // starts drawing even if the fragment's onResume already ran.
        view!!.findViewById<MyMapView>(R.id.mapView).onCreate(savedInstanceState)
        view!!.findViewById<MyMapView>(R.id.mapView).onResume()
        // onMapReady arrives later, asynchronously. Until then, centralLocation keeps its default
        // value.
        view!!.findViewById<MyMapView>(R.id.mapView).getMapAsync(this)
        view!!.findViewById<MyMapView>(R.id.mapView).registerCallback(this)
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<MyMapView>(R.id.mapView)?.onResume()
    }

    override fun onPause() {
        view?.findViewById<MyMapView>(R.id.mapView)?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        view?.findViewById<MyMapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }

    private val tehran: LatLng = LatLng(35.6892, 51.3890)
    /**
     * This default is what gets returned if the camera never moves.
     */
    var centralLocation: LatLng = tehran
    override fun onMapReady(googleMap: GoogleMap) {
        // Track the map center as the picked location
        googleMap.setOnCameraMoveListener {
            centralLocation = googleMap.cameraPosition.target
        }
        // The camera starts at the default point at zoom 10, matching centralLocation's initial
        // value.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tehran, 10f))
        // The my-location layer is only switched on when permissions are granted, because enabling
        // it without them throws a SecurityException.
        if (hasPermissions(
                getActivityContext(),
                *NearbyFragment.RECEIVE_LOCATION_PERMISSIONS
            )
        ) {
            googleMap.isMyLocationEnabled = true
        }
    }

    /**
     * Kept so that each new touch can cancel an animation that is still running before starting
     * its own.
     */
    private var animatorSet: AnimatorSet? = null


    // Lifts the pin while the map is being dragged and drops it on release
    override fun onMapTouchEvent(ev: MotionEvent) {
        // On touch down, the pin rises by 11 dp (a negative translationY moves it up) and
        // xImageView fades in, both over 200 ms.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            animatorSet?.cancel()
            animatorSet = AnimatorSet()
            animatorSet?.duration = 200
            animatorSet?.playTogether(
                ObjectAnimator.ofFloat(
                    view!!.findViewById<AppCompatImageView>(R.id.pinImageView),
                    "translationY",
                    -dp2px(getActivityContext(), 11f).toFloat()
                ),
                ObjectAnimator.ofFloat(view!!.findViewById<AppCompatImageView>(R.id.xImageView), "alpha", 1f)
            )
            animatorSet?.start()
        } else if (ev?.action == MotionEvent.ACTION_UP) {
            // On touch up, the pin returns to 0 and xImageView fades out. Any other action, such
            // as a move, leaves the animation running unchanged.
            animatorSet?.cancel()
            animatorSet = AnimatorSet()
            animatorSet?.duration = 200
            animatorSet?.playTogether(
                ObjectAnimator.ofFloat(view!!.findViewById<AppCompatImageView>(R.id.pinImageView), "translationY", 0f),
                ObjectAnimator.ofFloat(view!!.findViewById<AppCompatImageView>(R.id.xImageView), "alpha", 0f)
            )
            animatorSet?.start()
        }

    }


}
