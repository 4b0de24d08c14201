/*
 * Tests the people list opened from home's search bar, against a stub server: searching by name,
 * the empty state, paging on scroll, and the search history offered after opening a person. Each
 * test opens the list through openPeopleList, types with search (which idles past the debounce)
 * and waits for the adapter's families.
 */
package ir.nordetor.application.view.homeNewCategory.showPeople

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.view.home.adapter
import ir.nordetor.application.view.home.closeSearchHistory
import ir.nordetor.application.view.home.families
import ir.nordetor.application.view.home.list
import ir.nordetor.application.view.home.openPeopleList
import ir.nordetor.application.view.home.search
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.settings.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import stubs.server.StubServer
import java.time.Duration

/** The people list as Home's search bar opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class ShowPeopleActivityTest {
    private val server = StubServer.startForTests()

    @After
    fun stop() {
        closeMainPage()
        server.stop()
        // Resets the search-history database singleton, which the history test writes to when a
        // person is opened.
        closeSearchHistory()
    }

    private fun open() = openMainPage(server, 4).openPeopleList()

    @Test
    fun search_by_name_gives_only_the_matching_persons() {
        val activity = open()
        // The four seeded people are listed before any search.
        waitFor { activity.families().size == 4 }
        activity.search("رضایی")
        waitFor { activity.families() == listOf("رضایی") }
    }

    @Test
    fun search_with_no_match_shows_the_empty_text() {
        val activity = open()
        activity.search("ناشناس")
        waitFor { activity.findViewById<View>(R.id.listEmptyTextView).visibility == View.VISIBLE }
        // No match leaves the adapter empty and shows the empty text.
        assertEquals(0, activity.adapter.itemCount)
    }

    @Test
    fun scrolling_to_the_end_loads_the_next_page() {
        // Fourteen copies of the first person, sharing the family "نمونه", under codes X0…X13.
        repeat(14) { i ->
            server.state.persons.add(server.state.persons[0].asJsonObject.deepCopy().apply {
                addProperty("person_code", "X$i"); addProperty("family", "نمونه")
            })
        }
        val activity = open()
        activity.search("نمونه")
        // The first load shows only 10 of the 14 matches, so results come in pages of 10.
        waitFor { activity.families() == List(10) { "نمونه" } }
        // Scrolling by 5000 px reaches the end of the list, which loads the remaining 4 people.
        activity.list.scrollBy(0, 5000)
        waitFor { activity.families().size == 14 }
    }

    @Test
    fun an_opened_person_is_offered_in_the_history_next_time() {
        val main = openMainPage(server, 4)
        val first = main.openPeopleList()
        first.search("کریمی")
        waitFor { first.families() == listOf("کریمی") }
        first.list.getChildAt(0).performClick()
        val app = RuntimeEnvironment.getApplication()
        // Clicking the row starts ProfileActivity, checked by its class name.
        assertEquals("ir.nordetor.application.view.profile.ProfileActivity", shadowOf(app).nextStartedActivity.component!!.className)
        // The main looper is advanced 1.1 s before the list is reopened from the same
        // MainActivity. The reopened list then shows one history entry, and its history panel is
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val next = main.openPeopleList()
        waitFor { next.findViewById<RecyclerView>(R.id.recHistory).adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.parent_search_his).visibility)
    }
}
