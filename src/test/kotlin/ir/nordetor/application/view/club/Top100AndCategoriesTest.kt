/*
 * Covers the top-100 list reached through the home pager, and the categories screen with its
 * members list, both backed by a stub server. In the first test a tapped row either starts a
 * profile carrying the person's code or shows a lock dialog, depending on the row. The second test
 * signs in and follows a category row to its members through the next, list and row helpers
 * defined beside ClubTest.
 */
package ir.nordetor.application.view.club

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import ir.nordetor.application.R
import ir.nordetor.application.view.categories.CategoriesActivity
import ir.nordetor.application.view.categories.categorymembers.CategoryMembersActivity
import ir.nordetor.application.view.home.HomeFragment
import ir.nordetor.application.view.main.MainActivity
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.settings.signIn
import ir.nordetor.application.view.settings.waitFor
import ir.nordetor.application.view.top100.Top100Fragment
import ir.nordetor.application.view.top100.Top100LockDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class Top100AndCategoriesTest {
    private val server = StubServer.startForTests()

    @After
    fun stop() {
        closeMainPage()
        server.stop()
    }

    @Test
    fun top100_opens_an_allowed_profile_and_locks_a_refused_one() {
        val main = openMainPage(server, MainActivity.HOME_PAGE)
        // Switches the home pager to page 3. The Top100 fragment is looked up only once it is
        // resumed.
        main.page<HomeFragment>().requireView().findViewById<ViewPager2>(R.id.viewPager2).currentItem = 3
        waitFor { main.supportFragmentManager.fragments.any { it is Top100Fragment && it.isResumed } }
        val top = main.page<Top100Fragment>()
        val list = top.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewTop100)
        // Same wait as the list() helper, inlined because this RecyclerView has its own id inside
        // a fragment.
        waitFor { list.measure(0, 0); list.layout(0, 0, 1000, 3000); list.adapter?.itemCount == 4 }
        assertEquals("زهرا احمدی", list.row(2).findViewById<TextView>(R.id.txtName).text)
        // Row 2 is an allowed profile. Its click starts an activity through the application
        // context. peek is used while waiting so the recorded intent is not consumed before the
        // extra is read.
        list.row(2).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor { app.peekNextStartedActivity() != null }
        assertEquals("P1002", app.nextStartedActivity.getStringExtra("personCode"))
        // Row 0 is refused: no activity starts, and a Top100LockDialogFragment is added to the
        // fragment's child manager with the lock message.
        list.row(0).performClick()
        waitFor { top.childFragmentManager.fragments.any { it is Top100LockDialogFragment } }
        val lock = top.childFragmentManager.fragments.filterIsInstance<Top100LockDialogFragment>().first()
        assertEquals("برای دیدن این پروفایل باید نشان طلا را داشته باشید", lock.requireView().findViewById<TextView>(R.id.txtLockMassage).text)
    }

    @Test
    fun categories_open_the_members_of_one() {
        // Signs in as U1001 before the screen is built.
        signIn(server, "U1001")
        val app = RuntimeEnvironment.getApplication()
        // start only records the intent; the activity is then built from that recorded intent.
        CategoriesActivity.start(app)
        val activity = org.robolectric.Robolectric.buildActivity(CategoriesActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val categories = activity.list(5)
        assertEquals("برنامه نویسی", categories.row(2).findViewById<TextView>(R.id.textView).text)
        // Row 2's click opens the members screen for that category, whose list holds a single
        // member.
        categories.row(2).performClick()
        val members = next(activity, CategoryMembersActivity::class.java).list(1)
        assertEquals("علی رضایی", members.row(0).findViewById<TextView>(R.id.nameTextView).text)
    }
}
