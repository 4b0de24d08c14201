package ir.nordetor.application.view.home

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.event.FavoritePeopleUpdateEvent
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.home.groups.HomeGroupsFragment
import ir.nordetor.application.view.home.groups.dialog.addgroup.AddGroupDialogFragment
import ir.nordetor.application.view.home.groups.dialog.addmember.GroupAddMemberDialogFragment
import ir.nordetor.application.view.homeNewCategory.HomeNewCategoryViewModel
import ir.nordetor.application.view.homeNewCategory.showPeople.ShowPeopleActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.groupMembers
import stubs.server.str

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private val server = StubServer.startForTests()
    private val activity: HomeHostActivity

    init {
        val pref = PreferenceManager.getInstance(RuntimeEnvironment.getApplication())
        pref.accessToken = server.state.newToken("U1001")
        pref.userCode = "U1001"
        activity = Robolectric.buildActivity(HomeHostActivity::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    private fun waitUntil(condition: () -> Boolean) {
        repeat(300) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun groupsTab(): RecyclerView {
        val fragment = HomeGroupsFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 2 }
        return list
    }

    private fun RecyclerView.rowNames() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() }

    private fun serverGroup(id: String) = server.state.objects(server.state.groups).firstOrNull { it.str("group_id") == id }

    private fun RecyclerView.touch(action: Int, x: Float) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 36f, 0))
    }

    /** Swipes the first row to the right, uncovering pin and delete, then taps the option at x. */
    private fun RecyclerView.swipeAndTap(x: Float) {
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)
            .forEach { (action, at) -> touch(action, at) }
        touch(MotionEvent.ACTION_DOWN, x)
        touch(MotionEvent.ACTION_UP, x)
    }

    @Test
    fun create_group_rejects_an_empty_name_and_lists_the_new_group() {
        val list = groupsTab()
        activity.findViewById<View>(R.id.addGroupCardView).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<AddGroupDialogFragment>().single()
        dialog.rootView.findViewById<MaterialButton>(R.id.confirmButton).performClick()
        assertEquals("نام گروه را وارد کنید", ShadowToast.getTextOfLatestToast())

        dialog.rootView.findViewById<AppCompatEditText>(R.id.groupNameEditText).setText("دوستان")
        dialog.rootView.findViewById<MaterialButton>(R.id.confirmButton).performClick()
        waitUntil { list.childCount == 3 }
        assertEquals("گروه «دوستان» ایجاد شد", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("خانواده", "همکاران", "دوستان"), list.rowNames())
    }

    @Test
    fun pin_from_the_swipe_menu_changes_the_group_on_the_server() {
        val list = groupsTab()
        assertEquals(listOf("خانواده", "همکاران"), list.rowNames())
        list.swipeAndTap(20f)
        waitUntil { serverGroup("2")!!.str("pin") == "0" && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("سنجاق گروه برداشته شد", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun delete_from_the_swipe_menu_removes_the_group_after_the_undo_time() {
        val list = groupsTab()
        list.swipeAndTap(80f)
        assertEquals("در حال حذف گروه مورد نظر...", ShadowToast.getTextOfLatestToast())
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals("خانواده", serverGroup("2")?.str("group_name"))
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        waitUntil { list.childCount == 1 }
        assertEquals(null, serverGroup("2"))
        assertEquals(listOf("همکاران"), list.rowNames())
    }

    @Test
    fun add_a_person_to_a_group_from_the_add_member_dialog() {
        val dialog = GroupAddMemberDialogFragment.newInstance("P1004")
        dialog.show(activity.supportFragmentManager)
        val list = { dialog.rootView.findViewById<RecyclerView>(R.id.recyclerView) }
        waitUntil { list().childCount == 2 }
        val row = (0 until 2).map { list().getChildAt(it) }.single { it.findViewById<TextView>(R.id.nameTextView).text == "همکاران" }
        row.findViewById<View>(R.id.items_parent).performClick()
        dialog.rootView.findViewById<MaterialButton>(R.id.confirm).performClick()
        waitUntil { groupMembers(server.state, "U1001", "1")!!.contains("P1004") }
        waitUntil { ShadowToast.getTextOfLatestToast() == "به گروه «همکاران» افزوده شد" }
    }

    @Test
    fun categories_tab_model_reads_the_skill_categories_of_the_server() {
        val model = HomeNewCategoryViewModel(activity)
        waitUntil { model.homeNewCategoryLiveData.value != null }
        val records = model.homeNewCategoryLiveData.value!!
        assertEquals(listOf("فنی و مهندسی", "پزشکی و سلامت"), records.map { it.name })
        assertEquals(listOf("برق ساختمان", "لوله کشی", "برنامه نویسی"), records[0].children!!.map { it!!.skillName })
    }

    private fun home(): HomeFragment {
        val fragment = HomeFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun home_shows_the_slides_and_the_seed_categories_and_a_chip_opens_its_people() {
        val fragment = home()
        val slider = fragment.requireView().findViewById<ViewPager2>(R.id.viewPager_homefragment)
        waitUntil { slider.adapter?.itemCount == 2 }
        val categories = { activity.findViewById<RecyclerView>(R.id.recyclerHomeCategoryVertical) }
        waitUntil { categories()?.childCount == 2 }
        val first = categories().getChildAt(0)
        assertEquals("فنی و مهندسی", first.findViewById<TextView>(R.id.txtNameHoze).text)
        val chips = first.findViewById<RecyclerView>(R.id.recyclerHomeCategoryHorizontal)
        waitUntil { chips.childCount == 3 }
        chips.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ShowPeopleActivity::class.java.name, started.component!!.className)
        assertEquals(hashMapOf("skill_id" to "11"), started.getSerializableExtra("paramsMap"))
        assertEquals("برق ساختمان", started.getStringExtra("skill_name_to_hnc_show_people_activity"))
    }

    @Test
    fun a_favourite_made_elsewhere_shows_in_the_favourites_tab() {
        home()
        val list = { activity.supportFragmentManager.findFragmentByTag("f2")?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        waitUntil { list()?.childCount == 1 }
        val pref = PreferenceManager.getInstance(activity)
        runBlocking { WebServiceManager.favoriteGroupMembers(pref.accessToken, pref.userCode, arrayListOf("P1001")) }
        FavoritePeopleUpdateEvent().post()
        waitUntil { list()!!.childCount == 2 }
        val names = (0 until 2).map { list()!!.getChildAt(it).findViewById<TextView>(R.id.textView).text.toString() }
        assertEquals(setOf("محمد کریمی", "علی رضایی"), names.toSet())
    }
}
