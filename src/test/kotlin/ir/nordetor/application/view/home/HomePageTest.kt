/*
 * Checks the home page of MainActivity against a stub server, driving it as a user would. The
 * areas covered are creating a group, the pin and delete options of a group row's swipe menu, the
 * slider and category chips, and a favourite made in the people list. Tests reach a tab through
 * homeTab and act on rows with swipeAndTap. They then wait on both the list's laid-out children
 * and server.state.
 */
package ir.nordetor.application.view.home

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.view.home.groups.HomeGroupsFragment
import ir.nordetor.application.view.home.groups.dialog.addgroup.AddGroupDialogFragment
import ir.nordetor.application.view.home.selectedpeople.HomeSelectedPeopleFragment
import ir.nordetor.application.view.homeNewCategory.showPeople.ShowPeopleActivity
import ir.nordetor.application.view.main.MainActivity
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.settings.waitFor
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.str

/** Home (page 4 of MainActivity) and its tabs, as the user reaches them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class HomePageTest {
    /**
     * A separate stub server for each test instance; stop shuts it down.
     */
    private val server = StubServer.startForTests()

    @After
    fun stop() {
        closeMainPage()
        server.stop()
        // Runs last. It resets the ProfileSearchDb singleton that the people list may have opened,
        // so the next test opens its own database.
        closeSearchHistory()
    }

    private fun MainActivity.groupsTab(): RecyclerView {
        val list = homeTab<HomeGroupsFragment>("گروه\u200cهای\u200cمن").requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 2 }
        return list
    }

    /**
     * Lists the names of laid-out rows only, in screen order.
     */
    private fun RecyclerView.rowNames() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() }

    /**
     * Returns null once the group is deleted on the server.
     */
    private fun serverGroup(id: String) = server.state.objects(server.state.groups).firstOrNull { it.str("group_id") == id }

    @Test
    fun create_group_rejects_an_empty_name_and_lists_the_new_group() {
        val activity = openMainPage(server, 4)
        val list = activity.groupsTab()
        activity.homeTab<HomeGroupsFragment>("گروه\u200cهای\u200cمن").requireView().findViewById<View>(R.id.addGroupCardView).performClick()
        // The add dialog appears asynchronously, so the fragment manager is polled until it holds
        // one.
        waitFor { activity.supportFragmentManager.fragments.any { it is AddGroupDialogFragment } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<AddGroupDialogFragment>().single()
        // Confirming with an empty field shows the toast and adds no row.
        dialog.rootView.findViewById<MaterialButton>(R.id.confirmButton).performClick()
        assertEquals("نام گروه را وارد کنید", ShadowToast.getTextOfLatestToast())

        dialog.rootView.findViewById<AppCompatEditText>(R.id.groupNameEditText).setText("دوستان")
        dialog.rootView.findViewById<MaterialButton>(R.id.confirmButton).performClick()
        waitFor { list.childCount == 3 }
        assertEquals("گروه «دوستان» ایجاد شد", ShadowToast.getTextOfLatestToast())
        // The same RecyclerView captured before the dialog now shows three rows, with the new
        // group appended last.
        assertEquals(listOf("خانواده", "همکاران", "دوستان"), list.rowNames())
    }

    @Test
    fun pin_from_the_swipe_menu_changes_the_group_on_the_server() {
        val list = openMainPage(server, 4).groupsTab()
        assertEquals(listOf("خانواده", "همکاران"), list.rowNames())
        // The first row is group "2", which starts pinned, so tapping pin turns its pin to "0".
        // The wait also requires a toast, so the message assertion is not read too early.
        list.swipeAndTap(R.id.pinImageView)
        waitFor { serverGroup("2")!!.str("pin") == "0" && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("سنجاق گروه برداشته شد", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun delete_from_the_swipe_menu_removes_the_group_after_the_undo_time() {
        val list = openMainPage(server, 4).groupsTab()
        list.swipeAndTap(R.id.deleteImageView)
        // The toast appears immediately, but at four seconds group "2" is still on the server.
        // Only after six seconds in total is it deleted, which gives the undo period.
        assertEquals("در حال حذف گروه مورد نظر...", ShadowToast.getTextOfLatestToast())
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals("خانواده", serverGroup("2")?.str("group_name"))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        waitFor { list.childCount == 1 }
        assertEquals(null, serverGroup("2"))
        assertEquals(listOf("همکاران"), list.rowNames())
    }

    @Test
    fun home_shows_the_slides_and_the_seed_categories_and_a_chip_opens_its_people() {
        val activity = openMainPage(server, 4)
        val slider = activity.page<HomeFragment>().requireView().findViewById<ViewPager2>(R.id.viewPager_homefragment)
        waitFor { slider.adapter?.itemCount == 2 }
        // Re-read on each poll because the category list may not exist until the home content has
        // loaded.
        val categories = { activity.findViewById<RecyclerView>(R.id.recyclerHomeCategoryVertical) }
        waitFor { categories()?.childCount == 2 }
        val first = categories().getChildAt(0)
        assertEquals("فنی و مهندسی", first.findViewById<TextView>(R.id.txtNameHoze).text)
        val chips = first.findViewById<RecyclerView>(R.id.recyclerHomeCategoryHorizontal)
        waitFor { chips.childCount == 3 }
        chips.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The chip starts ShowPeopleActivity with a paramsMap holding skill_id "11". HashMap
        // equality compares its entries.
        assertEquals(hashMapOf("skill_id" to "11"), started.getSerializableExtra("paramsMap"))
        val people = Robolectric.buildActivity(ShowPeopleActivity::class.java, started).setup().get()
        // The people list built from that intent shows only the one family with that skill.
        waitFor { people.families() == listOf("کریمی") }
    }

    @Test
    fun a_favourite_made_in_the_people_list_shows_in_the_favourites_tab() {
        val activity = openMainPage(server, 4)
        // The favourites tab starts with one seeded favourite.
        val favourites = activity.homeTab<HomeSelectedPeopleFragment>("افراد\u200cمنتخب").requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { favourites.childCount == 1 }
        val people = activity.openPeopleList()
        people.search("رضایی")
        waitFor { people.families() == listOf("رضایی") }
        // Starring the searched person adds P1001 to U1001's favourites on the server. The
        // favourites tab then grows to two rows without being reopened.
        people.list.swipeAndTap(R.id.starImageView)
        waitFor { server.state.favorites.getAsJsonArray("U1001").any { it.asString == "P1001" } }
        waitFor { favourites.childCount == 2 }
        val names = (0 until 2).map { favourites.getChildAt(it).findViewById<TextView>(R.id.textView).text.toString() }
        // Compared as sets because the order of the two rows is not fixed by the test.
        assertEquals(setOf("محمد کریمی", "علی رضایی"), names.toSet())
    }
}
