/*
 * Robolectric tests of the nearby page, each run against its own StubServer with fine-location
 * access granted and a GPS last known location at here. A test opens bottom navigation page 2,
 * then plays the map's ready and loaded callbacks through proxy delegates built by fake. The
 * fragment's adapter is read directly: it starts with one card, and a wider distance filter brings
 * it to two. The two floating buttons are then followed into the around-me list and into one SMS
 * intent for the chosen people, and a user without the nearby role sees the access-denied view.
 * setUp must finish before any page opens, and tearDown closes the page before it stops the
 * server.
 */
package ir.nordetor.application.view.nearby

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.aminography.primeadapter.PrimeAdapter
import com.google.gson.JsonPrimitive
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.nearby.dataholder.AroundMeDataHolder
import ir.nordetor.application.model.remote.nearby.dataholder.PersonOnMapDataHolder
import ir.nordetor.application.tools.LocationUtils
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.nearby.aroundme.AroundMeActivity
import ir.nordetor.application.view.nearby.aroundme.AroundMeFragment
import ir.nordetor.application.view.nearby.sendmessage.SendMessageActivity
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.profile.started
import ir.nordetor.application.view.settings.idle
import ir.nordetor.application.view.settings.tap
import ir.nordetor.application.view.settings.waitFor
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class NearbyTest {
    /**
     * Each test gets a new server from setUp, so roles removed or state changed in one test do not
     * reach the next.
     */
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Serves as the device's last known location and as the origin from which each card's expected
     * distance is computed.
     */
    private val here = LatLng(35.7010, 51.4010)

    @Before
    fun setUp() {
        server = StubServer.startForTests()
        // The permission is granted and the GPS provider is enabled before any page opens, so
        // location requests never depend on a runtime dialog.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = here.latitude
            longitude = here.longitude
        })
    }

    @After
    fun tearDown() {
        // The page is closed before the server it talks to is stopped.
        closeMainPage()
        server.stop()
    }

    /** Any interface of the maps SDK answered with defaults; calls named in [on] are handed over. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> fake(type: Class<T>, on: Map<String, (Array<Any?>) -> Unit> = mapOf()): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            on[method.name]?.invoke(args ?: arrayOf())
            // The handler for the method's name, if any, has already run with the call's
            // arguments, or with an empty array when there were none. equals and hashCode work by
            // identity, so a proxy equals only itself. Boolean and Float are matched before the
            // other primitives because a boxed Int 0 cannot be returned for those types. Interface
            // results are new proxies, so chained calls such as a getter followed by a call on its
            // result keep answering with defaults. Void and any other object type give null.
            when {
                method.name == "equals" -> proxy === args?.get(0)
                method.name == "hashCode" -> System.identityHashCode(proxy)
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.returnType == Float::class.javaPrimitiveType -> 0f
                method.returnType.isPrimitive && method.returnType != Void.TYPE -> 0
                // Recursion creates a fresh proxy with no handlers on every such call.
                method.returnType.isInterface -> fake(method.returnType)
                else -> null
            }
        } as T

    /** Plays the part of Google Play services: the map is ready, then it has loaded. */
    private fun loadMap(fragment: NearbyFragment) {
        // Set only when the fragment calls setOnMapLoadedCallback during onMapReady; the !! below
        // fails if it never does.
        var loaded: Any? = null
        // Both factories are given proxies from fake before the map exists, so their calls return
        // defaults instead of needing a running services client.
        BitmapDescriptorFactory.zza(fake(com.google.android.gms.internal.maps.zze::class.java))
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate::class.java))
        fragment.onMapReady(GoogleMap(fake(IGoogleMapDelegate::class.java, mapOf("setOnMapLoadedCallback" to { a -> loaded = a[0] }))))
        // The callback is found by name among its public methods and made accessible, then invoked
        // as if the map had finished loading.
        loaded!!.javaClass.methods.first { it.name == "onMapLoaded" }.apply { isAccessible = true }.invoke(loaded)
    }

    /** Bottom navigation page 2; the map is then played ready and loaded. */
    private fun openNearby(): NearbyFragment {
        val fragment = openMainPage(server, 2).page<NearbyFragment>()
        loadMap(fragment)
        return fragment
    }

    /**
     * Every adapter item is cast to PersonOnMapDataHolder, so an item of another type throws here.
     */
    private fun cards(fragment: NearbyFragment): List<PersonOnMapDataHolder> =
        (0 until fragment.adapter.itemCount).map { fragment.adapter.getItem(it) as PersonOnMapDataHolder }

    /**
     * Used with onFilterConfirmed to widen the distance filter to the value "0,40000". With it,
     * the list grows from one card (P1001) to two (P1001, P1004).
     */
    private val wide = mapOf(FilterItem.DISTANCE to ItemListDataHolder("", "0,40000"))

    @Test
    fun people_within_the_distance_come_sorted_with_their_distances() {
        val fragment = openNearby()
        waitFor { fragment.adapter.itemCount > 0 }
        assertEquals(listOf("P1001"), cards(fragment).map { it.data.personCode })

        fragment.onFilterConfirmed(wide)
        waitFor { fragment.adapter.itemCount == 2 }
        val people = cards(fragment)
        assertEquals(listOf("P1001", "P1004"), people.map { it.data.personCode })
        // Each card's distance must equal LocationUtils.calculateDistance from here to that card's
        // location, to within 1e-9.
        people.forEach { assertEquals(LocationUtils.calculateDistance(here, it.location!!), it.distance!!, 1e-9) }
        // The nearer person comes first.
        assert(people[0].distance!! < people[1].distance!!)
    }

    @Test
    fun without_the_role_the_role_message_shows() {
        // The role is removed from the server state before the page opens. The map is never loaded
        // in this test, because only the access-denied view is checked.
        server.state.userByCode("U1001")!!.getAsJsonArray("roles").remove(JsonPrimitive("show_nearby_map"))
        val fragment = openMainPage(server, 2).page<NearbyFragment>()
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.accessDeniedFrameLayout).visibility)
    }

    /**
     * The filter is widened and both people are loaded before the button is pressed, so the next
     * screen receives two people.
     */
    private fun tapFab(fragment: NearbyFragment, fab: Int) {
        fragment.onFilterConfirmed(wide)
        waitFor { fragment.adapter.itemCount == 2 }
        fragment.requireView().findViewById<View>(fab).performClick()
    }

    @Test
    fun around_me_lists_the_people_around() {
        tapFab(openNearby(), R.id.aroundMeFab)
        val activity = started<AroundMeActivity>()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter!!.itemCount == 2 }
        val adapter = list.adapter as PrimeAdapter
        assertEquals(listOf("P1001", "P1004"), (0..1).map { (adapter.getItem(it) as AroundMeDataHolder).data.personCode })
    }

    @Test
    fun two_selected_people_get_one_sms() {
        tapFab(openNearby(), R.id.sendMessageFab)
        val activity = started<SendMessageActivity>()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for the view holder at position 1 as well as the count, because its checkbox must
        // exist before it is tapped.
        waitFor { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        (0..1).forEach { tap(list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CompoundButton>(R.id.checkbox)) }
        activity.findViewById<View>(R.id.selectImageView).performClick()
        idle()
        // The SMS is the next activity the application started after the send button.
        val sms = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sms.action)
        // Both selected numbers are joined with ';' in the URI's scheme-specific part.
        assertEquals("09121234567;09199876543", sms.data!!.schemeSpecificPart)
    }
}
