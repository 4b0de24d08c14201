package ir.nordetor.application.view.nearby

import android.content.Intent
import android.widget.CompoundButton
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import ir.nordetor.application.R
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.nearby.sendmessage.SendMessageActivity
import ir.nordetor.application.view.settings.idle
import ir.nordetor.application.view.settings.signIn
import ir.nordetor.application.view.settings.tap
import ir.nordetor.application.view.settings.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class SendMessageTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.startForTests()
        signIn(server, "U1001")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun two_selected_people_get_one_sms() {
        SendMessageActivity.start(app, "", mapOf(FilterItem.DISTANCE to ItemListDataHolder("", "0,40000")), LatLng(35.7010, 51.4010))
        val controller = Robolectric.buildActivity(SendMessageActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        (0..1).forEach { tap(list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CompoundButton>(R.id.checkbox)) }
        assertEquals("2", controller.get().findViewById<android.widget.TextView>(R.id.selectedCountBadgeTextView).text.toString())

        controller.get().findViewById<View>(R.id.selectImageView).performClick()
        idle()
        val sms = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sms.action)
        assertEquals("sms", sms.data!!.scheme)
        assertEquals("09121234567;09199876543", sms.data!!.schemeSpecificPart)
        assertTrue(controller.get().isFinishing)
    }
}
