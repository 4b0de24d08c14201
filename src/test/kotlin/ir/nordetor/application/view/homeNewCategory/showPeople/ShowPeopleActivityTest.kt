package ir.nordetor.application.view.homeNewCategory.showPeople

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.people.dataholder.PersonDataHolder
import ir.nordetor.application.view.people.ProfileSearchDb
import ir.nordetor.application.view.people.adapter.PeopleAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer
import java.time.Duration

/** Opens the people list as the Home search bar does and waits for the server's answers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class ShowPeopleActivityTest {
    private val server = StubServer.startForTests()
    private val app = RuntimeEnvironment.getApplication()

    init {
        PreferenceManager.getInstance(app).apply { accessToken = server.state.newToken("U1001"); userCode = "U1001" }
    }

    @After
    fun stop() {
        server.stop()
        ProfileSearchDb.getInstance(app)?.close()
        ProfileSearchDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun open(): ShowPeopleActivity {
        ShowPeopleActivity.start(app, null, false, null, true)
        return Robolectric.buildActivity(ShowPeopleActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun await(done: () -> Boolean) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private val ShowPeopleActivity.list get() = findViewById<RecyclerView>(R.id.recyclerView)
    private val ShowPeopleActivity.adapter get() = list.adapter as PeopleAdapter
    private fun ShowPeopleActivity.families() = (0 until adapter.itemCount).map { (adapter.getItem(it) as PersonDataHolder).data.family }
    private fun ShowPeopleActivity.search(text: String) = findViewById<EditText>(R.id.searchEditText).setText(text)

    @Test
    fun search_by_name_gives_only_the_matching_persons() {
        val activity = open()
        await { activity.families().size == 4 }
        activity.search("رضایی")
        await { activity.families() == listOf("رضایی") }
    }

    @Test
    fun search_with_no_match_shows_the_empty_text() {
        val activity = open()
        activity.search("ناشناس")
        await { activity.findViewById<View>(R.id.listEmptyTextView).visibility == View.VISIBLE }
        assertEquals(0, activity.adapter.itemCount)
    }

    @Test
    fun scrolling_to_the_end_loads_the_next_page() {
        repeat(14) { i ->
            server.state.persons.add(server.state.persons[0].asJsonObject.deepCopy().apply {
                addProperty("person_code", "X$i"); addProperty("family", "نمونه")
            })
        }
        val activity = open()
        activity.search("نمونه")
        await { activity.families() == List(10) { "نمونه" } }
        activity.list.scrollBy(0, 5000)
        await { activity.families().size == 14 }
    }

    @Test
    fun an_opened_person_is_offered_in_the_history_next_time() {
        val first = open()
        first.search("کریمی")
        await { first.families() == listOf("کریمی") }
        first.list.getChildAt(0).performClick()
        assertEquals("ir.nordetor.application.view.profile.ProfileActivity", shadowOf(app).nextStartedActivity.component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val next = open()
        await { next.findViewById<RecyclerView>(R.id.recHistory).adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.parent_search_his).visibility)
    }

    @Test
    fun favourite_toggle_from_the_swipe_menu_changes_the_server_state() {
        val activity = open()
        activity.search("رضایی")
        await { activity.families() == listOf("رضایی") }
        val row = activity.list.getChildAt(0)
        val star = row.findViewById<View>(R.id.starImageView)
        fun touch(action: Int, x: Float) {
            val t = android.os.SystemClock.uptimeMillis()
            activity.list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, row.top + row.height / 2f, 0))
        }
        touch(MotionEvent.ACTION_DOWN, 20f)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, 20f + it * 30) }
        touch(MotionEvent.ACTION_UP, 320f)
        val location = IntArray(2).also { star.getLocationInWindow(it) }
        val listLocation = IntArray(2).also { activity.list.getLocationInWindow(it) }
        val x = location[0] - listLocation[0] + star.width / 2f
        touch(MotionEvent.ACTION_DOWN, x)
        touch(MotionEvent.ACTION_UP, x)
        await { server.state.favorites.getAsJsonArray("U1001").any { it.asString == "P1001" } }
        await { (activity.adapter.getItem(0) as PersonDataHolder).data.isFavorite == "1" }
    }
}
