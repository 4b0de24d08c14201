/*
 * Hosts a LocationPickerFragment and returns the map location it holds to the caller. start()
 * launches this screen for a result. Tapping the confirm card sends back the fragment's current
 * centralLocation under ARG_SELECTED_LOCATION with RESULT_OK, then finishes.
 */
package ir.nordetor.application.view.locationpicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity

class LocationPickerActivity : BaseActivity(R.layout.activity_location_picker, true) {
    companion object {
        const val ARG_SELECTED_LOCATION = "ARG_SELECTED_LOCATION"
        const val REQUEST_CODE = 13

        /**
         * The result comes back to this fragment's onActivityResult, where the caller should check
         * for REQUEST_CODE (13).
         */
        fun start(fragment: Fragment) {
            fragment.startActivityForResult(
                Intent(fragment.requireActivity(), LocationPickerActivity::class.java),
                REQUEST_CODE
            )
        }
    }

    private lateinit var fragment: LocationPickerFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = "موقعیت جغرافیایی"
        // The fragment is declared in the layout, so it already exists after super.onCreate. The
        // cast fails if that id holds some other fragment type.
        fragment =
            supportFragmentManager.findFragmentById(R.id.fragment_location_picker) as LocationPickerFragment
        findViewById<CardView>(R.id.confirmCardView).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().apply {
                // LatLng is Parcelable, so the caller reads it back as a parcelable extra under
                // the same key.
                putExtra(ARG_SELECTED_LOCATION, fragment.centralLocation)
            })
            finish()
        }
    }
}
