/*
 * Shows people near the user both as avatar markers on a Google map and as a horizontal, snapping
 * card list, and keeps the two in step. Setup runs as a chain of gates: checkGps, then
 * checkPermission (role and location permission), then initMapAndLocation. liveDataMerger then
 * waits until both a location fix and a map-loaded signal have arrived, and onMapAndLocationLoaded
 * creates the view model once and observes its people list. Each people emission rebuilds
 * markerMap, listPositionMap and the adapter data together. Search text and filters go to that
 * view model. A marker click scrolls the list, and an idle list scroll moves the camera and
 * reselects a marker, with selectedMarkerPersonCode shared between the two paths.
 */
package ir.nordetor.application.view.nearby

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

import ir.nordetor.application.R
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.role.RoleManager
import ir.nordetor.application.model.remote.nearby.dataholder.PersonOnMapDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.MyLinearSnapHelper
import ir.nordetor.application.view.component.showPermissionDescriptionDialog
import ir.nordetor.application.view.component.TimerWatchDog
import ir.nordetor.application.view.component.choosephotohelper.utils.hasPermissions
import ir.nordetor.application.view.filter.FilterDialogFragment
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.callback.IFilterDialogFragmentCallback
import ir.nordetor.application.view.nearby.aroundme.AroundMeActivity
import ir.nordetor.application.view.nearby.persononmap.IPersonOnMapCallback
import ir.nordetor.application.view.nearby.persononmap.adapter.PeronOnMapListAdapter
import ir.nordetor.application.view.nearby.sendmessage.SendMessageActivity
import ir.nordetor.application.view.people.dialog.choosenumber.ChooseNumberActionType
import ir.nordetor.application.view.people.dialog.choosenumber.ContactChooseNumberDialogFragment
import ir.nordetor.application.view.profile.ProfileActivity

import java.util.Locale

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class NearbyFragment : BaseFragment(R.layout.fragment_nearby),
    OnMapReadyCallback,
    OnRecyclerViewItemClickListener,
    IFilterDialogFragmentCallback,
    EasyPermissions.PermissionCallbacks,
    IPersonOnMapCallback {

    /**
     * Built with 500 ms; onSearchPatternChanged passes each search to it through refresh rather
     * than calling the view model directly.
     */
    private val searchTimerWatchDog = TimerWatchDog(500L)
    /**
     * Null until the first location fix arrives through liveDataMerger. The send-message,
     * around-me, my-location and routing buttons only show a toast while it is null.
     */
    private var currentLocation: LatLng? = null
    /**
     * Typed as a read-only Map but created mutable, so the DISTANCE default can be put in through
     * a cast; onFilterConfirmed may later replace it with whatever map the dialog returns.
     */
    private var currentFilter: Map<FilterItem, ItemListDataHolder> = mutableMapOf()
    /**
     * Updated on every keystroke, before the timer runs, so the activities started from the FABs
     * get the current text.
     */
    private var currentSearchPattern: String = ""
    lateinit var viewModel: NearByViewModel
    lateinit var adapter: PeronOnMapListAdapter
    /**
     * Set from the Boolean that MapLoadedLiveData posts into liveDataMerger.
     */
    private var isMapLoaded: Boolean = false
    var googleMap: GoogleMap? = null
    /**
     * Keyed by personCode, filled only by addCustomMarker and cleared on each people reload;
     * selectMarker uses it to find the previously selected marker.
     */
    val markerMap: MutableMap<String, Marker?> = mutableMapOf()
    /**
     * Maps personCode to its index in the adapter list; rebuilt on each people emission and used
     * by a marker click to scroll to the matching card.
     */
    val listPositionMap: MutableMap<String, Int> = mutableMapOf()
    /**
     * Kept across reloads, so createMarker can draw the selected person's pin green again after
     * markers are rebuilt.
     */
    var selectedMarkerPersonCode: String? = null
    /**
     * Combines the location stream (LatLng or an error String) and the map-loaded Boolean into one
     * stream of Any; the observer in initMapAndLocation tells them apart by type.
     */
    private var liveDataMerger: MediatorLiveData<Any> = MediatorLiveData()

    /**
     * Only wires up the views here; no people are requested until both the location and the map
     * are ready.
     */
    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // 85% of screen width, e.g. 1080 px wide gives 918.
        cardWidth = cardWidth()
        // init filter view to show NearBy in 5000 meter rang
        (currentFilter as MutableMap<FilterItem, ItemListDataHolder>)[FilterItem.DISTANCE] = ItemListDataHolder("", DEFAULT_DISTANCE)
        // The layout manager is horizontal and reversed, so item 0 sits at the right end. The snap
        // helper makes an idle scroll settle on one card, which findCurrentPositionDataHolder then
        // reads.
        adapter = PrimeAdapter.with(requireView().findViewById(R.id.recyclerView) as RecyclerView)
            .setItemClickListener(this@NearbyFragment) // set the click listener
            .setLayoutManager(
                LinearLayoutManager(
                    activityContext, // the context
                    LinearLayoutManager.HORIZONTAL, // the orientation of the layout manager
                    true // if you need to reverse the layout
                )
            )
            .setHasFixedSize(true) // if you want the RecyclerView to be fixed
            .setSnapHelper(MyLinearSnapHelper()) // if you want to use the SnapHelper
            .set() // initialize the PrimeAdapter with specified settings
            .build(PeronOnMapListAdapter::class.java)
        // Lets the adapter report call-button taps back to onCallClicked.
        adapter.iPersonOnMapCallback = this
        (requireView().findViewById(R.id.recyclerView) as RecyclerView).addOnScrollListener(OnScrollListener())

        (requireView().findViewById(R.id.searchEditText) as AppCompatEditText).adjustFontSize()
        (requireView().findViewById(R.id.searchEditText) as AppCompatEditText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            // Stores the pattern and starts the timer on every change, then swaps the search icon
            // for the clear icon; isBlank also treats whitespace-only text as empty.
            override fun afterTextChanged(editable: Editable?) {
                onSearchPatternChanged(editable?.toString() ?: "")
                if (editable?.isBlank() == true) {
                    (requireView().findViewById(R.id.searchImageView) as AppCompatImageView).visibility = View.VISIBLE
                    (requireView().findViewById(R.id.clearImageView) as AppCompatImageView).visibility = View.GONE
                } else {
                    (requireView().findViewById(R.id.searchImageView) as AppCompatImageView).visibility = View.GONE
                    (requireView().findViewById(R.id.clearImageView) as AppCompatImageView).visibility = View.VISIBLE
                }
            }
        })

        (requireView().findViewById(R.id.clearImageView) as AppCompatImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (requireView().findViewById(R.id.searchEditText) as AppCompatEditText).setText("")
            }
        })

        (requireView().findViewById(R.id.microphoneImageView) as AppCompatImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                promptAudioSearch();
            }
        })


        (requireView().findViewById(R.id.filterImageView) as AppCompatImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The current filter is passed in so the dialog opens with the existing choices;
                // the result comes back through onFilterConfirmed or onFilterRemoved.
                val items = arrayListOf(FilterItem.CATEGORY, FilterItem.PROVINCE, FilterItem.CITY, FilterItem.GENDER, FilterItem.DISTANCE)
                FilterDialogFragment.newInstance(items, currentFilter)
                    .registerCallback(this@NearbyFragment)
                    .show(parentFragmentManager)
            }
        })

        (requireView().findViewById(R.id.sendMessageFab) as FloatingActionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (currentLocation != null) {
                    // Hands over the search text, filter and location as they are at the moment of
                    // the click.
                    SendMessageActivity.start(activityContext, currentSearchPattern, currentFilter, currentLocation!!)
                } else {
                    this@NearbyFragment.showToast(R.string.your_location_is_not_detected_yet)
                }
            }
        })
        (requireView().findViewById(R.id.aroundMeFab) as FloatingActionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (currentLocation != null) {
                    AroundMeActivity.start(activityContext, currentSearchPattern, currentFilter, currentLocation!!)
                } else {
                    this@NearbyFragment.showToast(R.string.your_location_is_not_detected_yet)
                }
            }
        })
        (requireView().findViewById(R.id.myLocationFab) as FloatingActionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isMapLoaded && currentLocation != null) {
                    // Zoom 16 is closer than the 15 used when a card is selected.
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16f))
                } else this@NearbyFragment.showToast(R.string.your_location_is_not_detected_yet)

            }
        })

        (requireView().findViewById(R.id.routingFab) as FloatingActionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isMapLoaded && currentLocation != null) {
                    // geoPoint is a "lat,lng" string, e.g. "35.7,51.4" becomes LatLng(35.7, 51.4).
                    // When no card is fully visible the result is null and nothing happens.
                    val geoPoint = findCurrentPositionDataHolder()?.data?.geoPoint?.split(",")?.let {
                        LatLng(it[0].toDouble(), it[1].toDouble())
                    }
                    if (geoPoint != null) {
                        try {
                            // ActivityNotFoundException is thrown when no installed app handles
                            // the route intent, and a toast is shown instead.
                            ContactUtils.route(activityContext, currentLocation!!, geoPoint)
                        } catch (e: ActivityNotFoundException) {
                            this@NearbyFragment.showToast("هیچ برنامه مسیریابی بر روی دستگاه وجود ندارد.")
                        }
                    }
                } else this@NearbyFragment.showToast(R.string.your_location_is_not_detected_yet)
            }
        })

        (requireView().findViewById(R.id.mapView) as MapView?)?.onCreate(savedInstanceState?.getBundle(KEY_MAP_VIEW_BUNDLE))
    }

    /**
     * Writing into the search box fires the TextWatcher, so a voice result follows the same search
     * path as typed text.
     */
    override fun onAudioSearchResult(result: String) {
        (requireView().findViewById(R.id.searchEditText) as AppCompatEditText).setText(result)
    }

    /**
     * getMapAsync leads to onMapReady, which adds the map-loaded source. The location source is
     * added here, and both must report before onMapAndLocationLoaded runs.
     */
    private fun initMapAndLocation() {
        (requireView().findViewById(R.id.mapView) as MapView?)?.getMapAsync(this)
        val fusedLocationProviderClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity!!)
        val map = LocationLiveData.get(fusedLocationProviderClient)
        // Errors are posted as String and fixes as LatLng, so the observer below can tell them
        // apart by type.
        liveDataMerger.addSource(map) { locationResponse: LocationResponse ->
            when (locationResponse) {
                is LocationResponse.ErrorResponse -> {
                    liveDataMerger.value = locationResponse.errorMessage
                }
                is LocationResponse.SuccessResponse -> {
                    liveDataMerger.value = locationResponse.location
                }
            }
        }
        liveDataMerger.observe(this) { obj: Any? ->
            when (obj) {
                is LatLng -> {
                    currentLocation = obj
                    // Removing the source after the first fix keeps currentLocation at that
                    // position; the view model is also built with it.
                    liveDataMerger.removeSource(map)
                }
                is Boolean -> {
                    isMapLoaded = obj
                }
                is String -> {
                    showLongToast(obj)
                }
            }
            // Checked after every emission, so whichever of the two signals arrives last triggers
            // the load.
            if (isMapLoaded && currentLocation != null) {
                onMapAndLocationLoaded()
            }
        }
    }

    private fun onMapAndLocationLoaded() {
        // This guard makes the setup run once per fragment, even though later map-loaded emissions
        // keep meeting the condition at the caller.
        if (!this::viewModel.isInitialized) {
            // The factory receives the first location fix, so the people query is centred there.
            viewModel = ViewModelProvider(this, NearByViewModel.Factory(
                activityContext,
                currentLocation!!
            )).get(NearByViewModel::class.java)
            // Applies the filter collected so far (at least the DISTANCE default) before observing
            // results.
            viewModel.filter(currentFilter)

            viewModel.people.observe(this, Observer { resource ->
                if (resource.status == Status.LOADING) return@Observer showProgress()
                val people = resource.data
                hideProgress()
                // Clears the map and both maps so nothing stale stays. Markers come back one by
                // one as each avatar load finishes or fails in createMarker.
                googleMap?.clear()
                markerMap.clear()
                listPositionMap.clear()
                // remember each person's list position and put a marker for it on the map
                people?.forEachIndexed { index, dataHolder ->
                    listPositionMap[dataHolder.data.personCode] = index
                    // Null is passed as the previous marker because the map was just cleared.
                    createMarker(dataHolder, null, dataHolder.data.personCode == selectedMarkerPersonCode)
                }
                // A null data list becomes an empty list.
                adapter.replaceDataList(people ?: listOf())
            })
        }
    }

    /**
     * Fades the bar in over 500 ms; the bar stays in the layout and only its alpha changes.
     */
    internal fun showProgress() {
        (requireView().findViewById(R.id.progressBar) as ProgressBar)
            .animateCompat()
            .setDuration(500)
            .alpha(1f)
            .start()
    }

    internal fun hideProgress() {
        (requireView().findViewById(R.id.progressBar)as ProgressBar)
            .animateCompat()
            .setDuration(500)
            .alpha(0f)
            .start()
    }

    /**
     * Before the view model exists, a filter is only kept in currentFilter; onMapAndLocationLoaded
     * applies it when it creates the view model.
     */
    private fun onFilterChanged(filter: Map<FilterItem, ItemListDataHolder>) {
        if (this::viewModel.isInitialized) {
            viewModel.filter(filter)
        }
    }

    private fun onSearchPatternChanged(searchPattern: String) {
        currentSearchPattern = searchPattern
        // If the view model does not exist yet when the timer fires, the pattern is not sent,
        // though it stays in currentSearchPattern.
        searchTimerWatchDog.refresh {
            if (this::viewModel.isInitialized) {
                viewModel.search(searchPattern)
            }
        }
    }


    /**
     * The dialog's map replaces the whole filter. The icon turns blue when the map has any entry
     * and white when it is empty.
     */
    override fun onFilterConfirmed(filter: Map<FilterItem, ItemListDataHolder>) {
        currentFilter = filter
        (requireView().findViewById(R.id.filterImageView) as AppCompatImageView).setImageResource(if (currentFilter.isEmpty()) R.drawable.ic_filter_white_24dp else R.drawable.ic_filter_blue_24dp)
        onFilterChanged(currentFilter)
    }

    /**
     * Resets to only the DISTANCE default and a white icon, then reapplies it.
     */
    override fun onFilterRemoved() {
        // reset filter view to show NearBy in 5000 meter rang
        currentFilter = mutableMapOf()
        (currentFilter as MutableMap<FilterItem, ItemListDataHolder>)[FilterItem.DISTANCE] = ItemListDataHolder("", DEFAULT_DISTANCE)
        (requireView().findViewById(R.id.filterImageView) as AppCompatImageView)
            .setImageResource(R.drawable.ic_filter_white_24dp)
        onFilterChanged(currentFilter)
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is PersonOnMapDataHolder) {
            // Opens the profile with the person's code and favourite flag; nothing happens when
            // the fragment has no activity.
            activity?.run { ProfileActivity.start(this, primeDataHolder.data.personCode, primeDataHolder.data.isFavorite) }
        }
    }

    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) = Unit

    override fun onCallClicked(dataHolder: PersonOnMapDataHolder) {
        // Opens a dialog to choose which of the person's numbers to call.
        ContactChooseNumberDialogFragment.newInstance(dataHolder.data, ChooseNumberActionType.CALL).show(parentFragmentManager)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Any grant reported by EasyPermissions leads straight to loading the map and location;
        // the request code is not checked.
        initMapAndLocation()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) = Unit

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever the resultCode, GPS state is read again on return from the settings screen,
        // restarting the gate chain.
        if (requestCode == REQUEST_CODE_ENABLE_GPS) {
            checkGps()
        }
    }

    /**
     * The first gate: GPS must be on before the role and permission checks in checkPermission run.
     * Otherwise a GPS prompt layout is shown.
     */
    fun checkGps() {
        val service = this.activity?.getSystemService(Context.LOCATION_SERVICE)
        val locationManager = service as LocationManager
        val gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        if (gpsStatus) {
            (requireView().findViewById(R.id.gpsLayout) as ConstraintLayout).visibility = View.GONE
            checkPermission()
        } else {
            (requireView().findViewById(R.id.gpsImageView) as AppCompatImageView).loadImage(R.drawable.img_gps)
            (requireView().findViewById(R.id.gpsLayout) as ConstraintLayout).visibility = View.VISIBLE
            (requireView().findViewById(R.id.gpsButton) as MaterialButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Started with REQUEST_CODE_ENABLE_GPS so onActivityResult can call checkGps
                    // again.
                    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_ENABLE_GPS)
                }
            })
        }
    }

    private fun checkPermission() {
        // Without the SHOW_NEARBY_MAP role, only the access-denied overlay is shown and nothing is
        // loaded.
        if (RoleManager.hasRole(Role.SHOW_NEARBY_MAP)) {
            if (!hasPermissions(activityContext, *RECEIVE_LOCATION_PERMISSIONS)) {
                // An explanation dialog comes first, and the system request is made only when the
                // user agrees (it is true).
                showPermissionDescriptionDialog(activity!!, getString(R.string.permission_description_location)) {
                    if (it) {
                        EasyPermissions.requestPermissions(
                            PermissionRequest.Builder(
                                this,
                                REQUEST_CODE_RECEIVE_LOCATION_PERMISSION,
                                *RECEIVE_LOCATION_PERMISSIONS
                            ).build()
                        )
                    }
                }
            } else {
                // Permission is already held, so loading starts at once.
                initMapAndLocation()
            }
            (requireView().findViewById(R.id.accessDeniedFrameLayout) as FrameLayout?)?.visibility = View.GONE
        } else {
            (requireView().findViewById(R.id.accessDeniedFrameLayout) as FrameLayout?)?.visibility = View.VISIBLE
        }
    }

    private fun cardWidth(): Int {
        val size = activityContext.getScreenSize()
        // E.g. a 1080 px wide screen gives (1080 * 0.85).toInt() = 918.
        return (size.x * 0.85).toInt()
    }

    companion object {
        const val REQUEST_CODE_RECEIVE_LOCATION_PERMISSION = 1
        const val REQUEST_CODE_ENABLE_GPS = 18
        const val KEY_MAP_VIEW_BUNDLE = "KEY_MAP_VIEW_BUNDLE"
        const val DEFAULT_DISTANCE = "0,5000"
        val RECEIVE_LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        /**
         * Shared by all instances and overwritten in each onInitViews.
         */
        var cardWidth = 100

        fun newInstance() = NearbyFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * MapView Related Methods Will Override Here
     */

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reuses a bundle already under this key or attaches a new one before the MapView writes
        // into it; onInitViews restores from the same key.
        var mapViewBundle = outState.getBundle(KEY_MAP_VIEW_BUNDLE)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(KEY_MAP_VIEW_BUNDLE, mapViewBundle)
        }
        (view?.findViewById(R.id.mapView) as MapView?)?.onSaveInstanceState(mapViewBundle)
    }

    override fun onResume() {
        super.onResume()
        (requireView().findViewById(R.id.mapView) as MapView?)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        (requireView().findViewById(R.id.mapView) as MapView?)?.onPause()
    }

    override fun onStart() {
        super.onStart()
        (requireView().findViewById(R.id.mapView) as MapView?)?.onStart()
    }

    override fun onStop() {
        super.onStop()
        (requireView().findViewById(R.id.mapView) as MapView?)?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        (view?.findViewById(R.id.mapView) as MapView?)?.onDestroy()
    }

    override fun onDestroyView() {
        (view?.findViewById(R.id.mapView) as MapView?)?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        (view?.findViewById(R.id.mapView) as MapView?)?.onLowMemory()
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // Location permission is held here, because getMapAsync is only reached through
        // initMapAndLocation after the permission checks. The built-in location button is off
        // because myLocationFab does the same job.
        googleMap.isMyLocationEnabled = true
        googleMap.uiSettings?.isMyLocationButtonEnabled = false
        // Its Boolean goes into liveDataMerger and sets isMapLoaded.
        val map = MapLoadedLiveData.get(googleMap)
        liveDataMerger.addSource(map) { isLoaded ->
            liveDataMerger.value = isLoaded
        }
        googleMap.setOnMarkerClickListener {

            // The tag is always a PersonOnMapDataHolder, since addCustomMarker is the only place
            // markers are added.
            val clickedMarkerPersonCode = (it.tag as PersonOnMapDataHolder).data.personCode

            selectMarker(it)

            val position = listPositionMap[clickedMarkerPersonCode]
            if (position != null) requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(position)
            // Returning false lets the map do its default click handling (centre and show the info
            // window); returning true when the window is already shown consumes the click.
            return@setOnMarkerClickListener it.isInfoWindowShown
        }
    }

    /**
     * Redraws the new marker green and the old one white. Each redraw is asynchronous:
     * createMarker removes the old marker and adds a replacement, which updates markerMap.
     */
    private fun selectMarker(marker: Marker?) {
        marker?.let {
            // The previous marker is looked up before selectedMarkerPersonCode is overwritten.
            val previousMarker = selectedMarkerPersonCode?.let { markerMap[it] }
            selectedMarkerPersonCode = (it.tag as PersonOnMapDataHolder).data.personCode
            changeMarkerFrame(it, true)
            // Skipped when the same marker is selected again, so it is not redrawn white.
            if (previousMarker != it) changeMarkerFrame(previousMarker, false)
        }
    }

    private fun changeMarkerFrame(marker: Marker?, isSelected: Boolean) {
        marker?.tag?.run {
            val dataHolder = this as? PersonOnMapDataHolder
            (dataHolder)?.let {
                createMarker(it, marker, isSelected)
            }
        }
    }

    /**
     * A person is missing from markerMap until their avatar load has finished or when they have no
     * location; in that case only a toast is shown.
     */
    private fun changeCameraPosition(personCode: String, location: LatLng?) = if (markerMap.containsKey(personCode)) {
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
        selectMarker(markerMap[personCode])
    } else {
        showToast(R.string.please_wait_a_little)
    }

    inner class OnScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Once the list settles, the camera follows the fully visible card and the end-of-list
            // check runs.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                findCurrentPositionAndMoveCameraTo()
                // The last card reached asks for the next page of people around.
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // With 10 items, a last visible position of 9 meets 9 >= 9 and loads more. With an
                // empty list, -1 >= -1 also holds.
                if (last >= adapter.itemCount - 1 && this@NearbyFragment::viewModel.isInitialized) viewModel.loadMore()
            }
        }
    }

    /**
     * The marker is only added inside the Glide callbacks, so the previous marker stays visible
     * until its replacement is ready. The label is the uppercased first letter, e.g. "sara" gives
     * "S", and a blank name gives an empty label.
     */
    internal fun createMarker(dataHolder: PersonOnMapDataHolder, previousMarker: Marker?, isSelected: Boolean) {
        val view =
            layoutInflater.inflate(R.layout.custom_marker_layout, null)
        (view.findViewById(R.id.markerTextView) as AppCompatTextView).text =
            (if (dataHolder.data.name.isBlank()) "" else dataHolder.data.name.substring(
                0,
                1
            ).toUpperCase(Locale.getDefault()))
        (view.findViewById<AppCompatImageView>(R.id.markerFrameImageView)).setImageResource(if (isSelected) R.drawable.img_pin_green else R.drawable.img_pin_white)
        (view.findViewById<AppCompatImageView>(R.id.markerImageView)).loadImage(
            dataHolder.data.avatarLink,
            true,
            R.drawable.default_placeholder_circle,
            object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // draw the marker with the placeholder and replace the previous one
                    previousMarker?.remove()
                    addCustomMarker(dataHolder, view, isSelected)
                    // Returning false leaves Glide to show its failure image in the view as usual.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // the avatar must be in the view before it is drawn into the marker bitmap
                    view.findViewById<AppCompatImageView>(R.id.markerImageView).setImageDrawable(resource)
                    previousMarker?.remove()
                    addCustomMarker(dataHolder, view, isSelected)
                    // Returning true stops Glide from setting the image itself, since it was set
                    // by hand above.
                    return true
                }
            })
    }

    internal fun addCustomMarker(dataHolder: PersonOnMapDataHolder, view: View, isSelected: Boolean) {
        // 52 px wide, with height -2, i.e. WRAP_CONTENT.
        view.layoutParams = ViewGroup.LayoutParams(52, -2)

        val metrics = DisplayMetrics()
        this.activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        // The inflated view is not attached to any window, so it is measured and laid out by hand
        // to get a size; it is then drawn into a bitmap of that measured size, which becomes the
        // marker icon.
        view.measure(metrics.widthPixels, metrics.heightPixels)
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        view.buildDrawingCache()
        val bitmap =
            Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // A person without a location gets no marker and so never enters markerMap.
        val marker = dataHolder.location?.run {
            googleMap?.addMarker(
                MarkerOptions()
                    .position(this)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            )
        }
        marker?.apply {
            // Name and family become the info-window title.
            title = "${dataHolder.data.name} ${dataHolder.data.family}"
            tag = dataHolder
            // Overwrites any earlier entry, so markerMap points at the newest marker for each
            // person.
            markerMap[dataHolder.data.personCode] = this
        }
        // Only the selected person's marker opens its info window.
        if (isSelected) marker?.showInfoWindow()
    }

    internal fun findCurrentPositionAndMoveCameraTo() {
        // Does nothing when no card is fully visible.
        findCurrentPositionDataHolder()?.run { changeCameraPosition(data.personCode, location) }
    }

    /**
     * Reads the first completely visible card. A position of -1, a position beyond the adapter, or
     * an item of another type gives null.
     */
    private fun findCurrentPositionDataHolder(): PersonOnMapDataHolder? {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager
        if (layoutManager != null && layoutManager is LinearLayoutManager) {
            val currentPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
            if (currentPosition > -1) {
                if (currentPosition < adapter.itemCount) {
                    val selectedItem = adapter.getItem(currentPosition)
                    if (selectedItem is PersonOnMapDataHolder) {
                        return selectedItem
                    }
                }
            }
        }
        return null
    }
}
