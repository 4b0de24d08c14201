/*
 * Drives the group screens end to end under Robolectric against a stub server, checking both what
 * the UI shows and what server.state stores. Each test reaches a group through openMainPage and a
 * home tab (homeTab, then openGroup for the members screen). It then acts through clicks,
 * synthetic swipes or dialogs, and waits with waitFor or by advancing the main looper until the
 * list or the server state reaches the expected result. Every MainActivity opened is collected in
 * mains, so stop can unregister its fragments from EventBus before closing the main page and
 * stopping the server.
 */
package ir.nordetor.application.view.group

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.group.addmembergroup.AddMemberGroupActivity
import ir.nordetor.application.view.group.selectgroupmembers.SelectGroupMembersFragment
import ir.nordetor.application.view.home.HomeFragment
import ir.nordetor.application.view.home.groups.HomeGroupsFragment
import ir.nordetor.application.view.main.MainActivity
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.settings.idle
import ir.nordetor.application.view.settings.tap
import ir.nordetor.application.view.settings.waitFor
import ir.nordetor.application.view.specialgroups.SpecialGroupsFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.groupMembers
import stubs.server.str
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GroupTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own stub server, which stop
     * shuts down. Tests seed data by mutating server.state directly and assert by reading it back.
     */
    private val server = StubServer.startForTests()

    /**
     * Only activities opened through homeTab are recorded here. GroupActivity and
     * AddMemberGroupActivity, built directly, are not tracked.
     */
    private val mains = mutableListOf<MainActivity>()

    /** The home pages' fragments stay subscribed to EventBus after the test: unsubscribe them. */
    @After
    fun stop() {
        // EventBus.getDefault() is process-wide, so a fragment left registered would still receive
        // events in later tests. The isRegistered filter restricts unregistering to the fragments
        // that actually subscribed. This runs before closeMainPage, while the fragment managers
        // still list the fragments.
        mains.flatMap { it.supportFragmentManager.fragments }.filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) }
        closeMainPage()
        server.stop()
    }

    /**
     * Finds a group by owner code and name in the stub state; null when none matches, which the
     * delete tests use to prove removal. If several groups match, the first one wins.
     */
    private fun serverGroup(user: String, name: String) =
        server.state.objects(server.state.groups).firstOrNull { it.str("user_code") == user && it.str("group_name") == name }

    /**
     * Reads the name of each laid-out child view, not each adapter item, so rows that are not
     * bound to a view are left out.
     */
    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() }

    /** Home's groups tab (tab [tab] of the home page), its list once it shows [rows] rows. */
    private fun homeTab(tab: Int, rows: Int): Pair<MainActivity, RecyclerView> {
        // Page 4 is the home page. Tab 0 maps to SpecialGroupsFragment, and any other index maps
        // to HomeGroupsFragment.
        val activity = openMainPage(server, 4).also { mains.add(it) }
        activity.page<HomeFragment>().requireView().findViewById<TabLayout>(R.id.tablyoutOrder).getTabAt(tab)!!.select()
        // Kept as a lambda so each waitFor poll re-reads the fragment manager, because the tab's
        // fragment may not exist yet right after select().
        val fragment = { activity.supportFragmentManager.fragments.firstOrNull { it.javaClass == if (tab == 0) SpecialGroupsFragment::class.java else HomeGroupsFragment::class.java } }
        // The safe-call chain yields null, which is not equal to rows, while the fragment, its
        // view or the list is still missing. The wait therefore only succeeds once exactly rows
        // children are laid out.
        waitFor { fragment()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == rows }
        // The preceding wait has already seen the fragment and its list, so the non-null assertion
        // holds here.
        return activity to fragment()!!.requireView().findViewById(R.id.recyclerView)
    }

    /** Home's groups tab → the group "همکاران" → its members, once [rows] of them are listed. */
    private fun openGroup(rows: Int = 2): Pair<GroupActivity, RecyclerView> {
        // Tab 1 with its two seeded groups. single throws unless exactly one of the first two rows
        // carries the name "همکاران".
        val (_, groups) = homeTab(1, 2)
        (0 until 2).map { groups.getChildAt(it) }.single { it.findViewById<TextView>(R.id.nameTextView).text == "همکاران" }.performClick()
        // Robolectric only records the intent the click starts. The test builds GroupActivity from
        // that intent itself.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(GroupActivity::class.java, intent).setup().get()
        val members = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Both conditions are needed: the adapter count can reach rows before any child is laid
        // out. rows defaults to 2, the seeded member count.
        waitFor { members.adapter?.itemCount == rows && members.childCount > 0 }
        return activity to members
    }

    /**
     * Down time and event time are the same instant. The fixed y of 36 places every touch on the
     * first row, as swipeAndTap expects.
     */
    private fun RecyclerView.touch(action: Int, x: Float) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 36f, 0))
    }

    /** Swipes the first row right, uncovering its left menu, then taps the option at x. */
    private fun RecyclerView.swipeAndTap(x: Float) {
        // Down at 10, a short move to 40 that starts the drag, then a move to 300 and a lift,
        // which leaves the row's left menu open. The following tap at x picks an option, for
        // example 20 for the first option and 80 for the next one.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)
            .forEach { (action, at) -> touch(action, at) }
        touch(MotionEvent.ACTION_DOWN, x)
        touch(MotionEvent.ACTION_UP, x)
    }

    /**
     * Clicks button, then idles so the dialog's fragment transaction commits, and returns the root
     * view of the only fragment of type T. single throws if no fragment or several fragments of T
     * are present. The tests pass BaseDialogFragment itself, so any second open dialog would fail
     * the lookup.
     */
    private inline fun <reified T : BaseDialogFragment> GroupActivity.dialog(button: Int): View {
        findViewById<View>(button).performClick()
        idle()
        return supportFragmentManager.fragments.filterIsInstance<T>().single().rootView
    }

    @Test
    fun open_a_group_from_home_and_see_its_members() {
        val (activity, members) = openGroup()
        assertEquals("همکاران", activity.findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text)
        assertEquals(listOf("زهرا احمدی", "محمد کریمی"), members.names())
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun add_two_members_through_the_add_member_screen() {
        val (activity, members) = openGroup()
        activity.findViewById<View>(R.id.addMemberImageView).performClick()
        // Captures the intent the app started for a result. receiveResult later delivers the add
        // screen's result against this same intent, because the two activities are built
        // separately and nothing routes results between them.
        val started = shadowOf(activity).nextStartedActivityForResult
        val add = Robolectric.buildActivity(AddMemberGroupActivity::class.java, started.intent).setup().get()
        val people = add.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { people.childCount == 4 }
        val boxes = (0 until 4).associate { people.getChildAt(it).run { findViewById<TextView>(R.id.nameTextView).text.toString() to findViewById<CheckBox>(R.id.checkbox) } }
        // The two people who are already members start checked. The test then ticks the other two
        // by name.
        assertEquals(listOf(false, true, true, false), boxes.values.map { it.isChecked })
        tap(boxes.getValue("علی رضایی"))
        tap(boxes.getValue("مریم حسینی"))
        add.findViewById<View>(R.id.addMembersButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).resultIntent)
        waitFor { members.childCount == 4 }
        // Group "1" of U1001 must now hold all four codes. Sorting makes the check independent of
        // the order in which members were stored.
        assertEquals(listOf("P1001", "P1002", "P1003", "P1004"), groupMembers(server.state, "U1001", "1")!!.sorted())
    }

    @Test
    fun select_all_takes_the_members_of_every_page() {
        val group = serverGroup("U1001", "همکاران")!!
        // Ten copies of person P1002 get the codes P200…P209 and distinct phone numbers, and each
        // is added to the group, giving 2 + 10 = 12 members.
        repeat(10) { i ->
            server.state.persons.add(server.state.person("P1002")!!.deepCopy().apply {
                addProperty("person_code", "P20$i")
                getAsJsonArray("contacts")[0].asJsonObject.addProperty("value", "0935000000$i")
            })
            group.getAsJsonArray("members").add("P20$i")
        }
        // Only 10 rows arrive although the group has 12 members, so the members list loads in
        // pages of 10.
        val (activity, _) = openGroup(rows = 10)
        activity.findViewById<View>(R.id.selectMembersImageView).performClick()
        idle()
        val select = activity.supportFragmentManager.fragments.filterIsInstance<SelectGroupMembersFragment>().single()
        waitFor { select.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 10 }
        tap(select.requireView().findViewById<CheckBox>(R.id.selectAllCheckBox))
        // Select all must also count the members of pages not yet loaded: the title has to reach
        // the count 12, not the 10 rows shown.
        waitFor { activity.findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text == activity.getString(R.string.group_selected_count, 12) }
    }

    @Test
    fun delete_a_member_after_the_undo_time() {
        val (_, members) = openGroup()
        // x 20 taps the first option of the left menu, which here deletes the member.
        members.swipeAndTap(20f)
        // Four seconds after the tap the server still lists P1002, so the deletion waits for an
        // undo period. After two more seconds (six in total) it has been sent.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(listOf("P1002", "P1003"), groupMembers(server.state, "U1001", "1"))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        waitFor { members.childCount == 1 }
        assertEquals(listOf("P1003"), groupMembers(server.state, "U1001", "1"))
        assertEquals(listOf("محمد کریمی"), members.names())
    }

    @Test
    fun rename_the_group_and_an_empty_name_is_refused() {
        val (activity, _) = openGroup()
        val dialog = activity.dialog<BaseDialogFragment>(R.id.editGroupImageView)
        // A name made only of a space is refused with a toast, so blank input counts as empty.
        dialog.findViewById<AppCompatEditText>(R.id.groupNameEditText).setText(" ")
        dialog.findViewById<MaterialButton>(R.id.confirmButton).performClick()
        assertEquals("نام گروه را وارد کنید", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<AppCompatEditText>(R.id.groupNameEditText).setText("همکاران قدیم")
        dialog.findViewById<MaterialButton>(R.id.confirmButton).performClick()
        waitFor { activity.findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text == "همکاران قدیم" }
        // The renamed group keeps group_id "1", so the rename changes the existing group rather
        // than creating a new one.
        assertEquals("1", serverGroup("U1001", "همکاران قدیم")!!.str("group_id"))
    }

    @Test
    fun share_the_group_with_another_user_by_pelak() {
        val (activity, _) = openGroup()
        val dialog = activity.dialog<BaseDialogFragment>(R.id.shareGroupImageView)
        // Sharing by pelak 1002 creates, on the server, a group owned by U1002 with the same name
        // and the same members. Its id is looked up, not assumed.
        dialog.findViewById<AppCompatEditText>(R.id.pelakEditText).setText("1002")
        dialog.findViewById<MaterialButton>(R.id.confirmButton).performClick()
        waitFor { serverGroup("U1002", "همکاران") != null }
        waitFor { ShadowToast.getTextOfLatestToast() == "گروه «همکاران» با زهرا احمدی به اشتراک گذاشته شد" }
        assertEquals(listOf("P1002", "P1003"), groupMembers(server.state, "U1002", serverGroup("U1002", "همکاران")!!.str("group_id")))
    }

    @Test
    fun delete_the_group() {
        val (activity, _) = openGroup()
        // Confirming the delete dialog removes the group on the server and finishes the group
        // screen.
        activity.dialog<BaseDialogFragment>(R.id.deleteGroupImageView).findViewById<MaterialButton>(R.id.confirmButton).performClick()
        waitFor { activity.isFinishing }
        assertEquals(null, serverGroup("U1001", "همکاران"))
    }

    @Test
    fun special_groups_list_pin_and_delete() {
        val (_, list) = homeTab(0, 1)
        assertEquals(listOf("امداد"), list.names())
        // On the special groups list, x 20 is the pin option. The row's pin icon appears and the
        // server stores pin "1".
        list.swipeAndTap(20f)
        waitFor { list.getChildAt(0)?.findViewById<View>(R.id.pinnedImageView)?.visibility == View.VISIBLE }
        assertEquals("1", serverGroup("U1001", "امداد")!!.str("pin"))
        // x 80 is the delete option. Six seconds of looper time cover the undo period, after which
        // the row and the server group are both gone.
        list.swipeAndTap(80f)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        waitFor { list.childCount == 0 }
        assertEquals(null, serverGroup("U1001", "امداد"))
    }
}
