/*
 * Seeds the server with one person, P1005, introduced by U1001, opens the introduced-people list
 * from main page 1 and checks the row's name and first contact value. It then swipes the row left
 * with raw touch events to reveal its delete icon and taps that icon. Finally it waits until the
 * adapter is empty and the server no longer holds P1005.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import ir.nordetor.application.R
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.profile.openIntroducedPeople
import ir.nordetor.application.view.profile.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntroducedPeopleTest {
    private val server = StubServer.startForTests().apply {
        state.persons.add(JsonParser.parseString("""{"person_code": "P1005", "pelak": "1005", "name": "رضا", "family": "نوری",
            "province_id": "8", "city_id": "101", "skills": ["12"], "contacts": [{"id": "51", "type_id": "5", "value": "09120005555"}],
            "addresses": [], "introduced_by": "U1001", "state_id": "3"}""").asJsonObject)
    }

    @After
    fun stop() {
        closeMainPage()
        server.stop()
    }

    /**
     * Each event uses the current uptime as both down time and event time, a single pointer and a
     * fixed y of 50. Only the action and x change between calls.
     */
    private fun RecyclerView.touch(action: Int, x: Float) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 50f, 0))
    }

    @Test
    fun introduced_person_is_listed_and_deleted_after_the_undo_time() {
        val list = openMainPage(server, 1).openIntroducedPeople()
        waitFor { list.adapter?.itemCount == 1 && list.childCount == 1 }
        assertEquals("رضا نوری", list.getChildAt(0).findViewById<TextView>(R.id.nameTextView).text.toString())
        assertEquals("09120005555", list.getChildAt(0).findViewById<TextView>(R.id.phoneTextView).text.toString())

        val width = list.width.toFloat()
        // Moving from 10 px inside the right edge to 150 px inside it drags the row 140 px to the
        // left, which the test relies on to open the delete area.
        list.touch(MotionEvent.ACTION_DOWN, width - 10)
        list.touch(MotionEvent.ACTION_MOVE, width - 60)
        list.touch(MotionEvent.ACTION_MOVE, width - 150)
        list.touch(MotionEvent.ACTION_UP, width - 150)
        val delete = list.getChildAt(0).findViewById<View>(R.id.deleteImageView)
        // The icon's left is relative to its parent, so the parent's left is added to get the
        // icon's horizontal centre in row coordinates for the tap.
        val x = (delete.parent as View).left + delete.left + delete.width / 2f
        list.touch(MotionEvent.ACTION_DOWN, x)
        list.touch(MotionEvent.ACTION_UP, x)
        // A Duration is passed to waitFor here because removal only happens after the undo time
        // the test name refers to.
        waitFor(Duration.ofMillis(500)) { list.adapter?.itemCount == 0 }
        assertNull(server.state.person("P1005"))
    }
}
