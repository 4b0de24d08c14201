package ir.nordetor.application.view.nearby

import com.google.android.gms.maps.model.LatLng
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.LocationUtils
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.settings.signIn
import ir.nordetor.application.view.settings.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class NearByViewModelTest {
    private lateinit var server: StubServer
    private val here = LatLng(35.7010, 51.4010)

    @Before
    fun setUp() {
        server = StubServer.startForTests()
        signIn(server, "U1001")
    }

    @After
    fun tearDown() = server.stop()

    private fun NearByViewModel.codes(): List<String> {
        waitFor { people.value?.status == Status.SUCCESS }
        return people.value!!.data!!.map { it.data.personCode }
    }

    @Test
    fun people_within_the_distance_come_sorted_with_their_distances() {
        val viewModel = NearByViewModel(RuntimeEnvironment.getApplication(), here)
        viewModel.people.observeForever { }
        assertEquals(listOf("P1001"), viewModel.codes())

        viewModel.filter(mapOf(FilterItem.DISTANCE to ItemListDataHolder("", "0,40000")))
        waitFor { viewModel.people.value?.data?.size == 2 }
        val people = viewModel.people.value!!.data!!
        assertEquals(listOf("P1001", "P1004"), people.map { it.data.personCode })
        people.forEach { assertEquals(LocationUtils.calculateDistance(here, it.location!!), it.distance!!, 1e-9) }
        assertTrue(people[0].distance!! < people[1].distance!!)
    }
}
