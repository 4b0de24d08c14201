/*
 * Drives the introduce-a-person form on main page 3 against a StubServer. Fields are typed
 * straight into EditTexts, bottom-sheet choices are handed directly to onBottomSheetItemClicked,
 * and confirm clicks the confirm card. After each confirm the latest toast names the check that
 * failed or reports success. One test follows a created person into the server state and then into
 * the introduced-people list; the other follows the round trip through the CollectionsActivity
 * picker. form() must run first in each test because it also sets main, which later steps read.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.view.component.viewpager.NonSwipeableViewPager
import ir.nordetor.application.view.editprofile.collection.CollectionsActivity
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.main.MainActivity
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.profile.openIntroducedPeople
import ir.nordetor.application.view.profile.view
import ir.nordetor.application.view.profile.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.str

@RunWith(RobolectricTestRunner::class)
class IntroducePeopleTest {
    private val server = StubServer.startForTests()

    @After
    fun stop() {
        closeMainPage()
        server.stop()
    }

    /**
     * Set only by form(); a test that reads it before calling form() gets Kotlin's
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    /** Page 3 of MainActivity, the introduce-a-person form. */
    private fun form(): IntroducePeopleFragment {
        main = openMainPage(server, 3)
        return main.page()
    }

    private fun IntroducePeopleFragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

    private fun IntroducePeopleFragment.confirm() = requireView().findViewById<View>(R.id.confirmCardView).performClick()

    @Test
    fun invalid_fields_give_their_messages() {
        val form = form()
        // A Latin first name is refused with the Persian-name message. Once both names are
        // Persian, the missing gender becomes the reported problem.
        form.type(R.id.firstNameEditText, "Ali")
        form.confirm()
        assertEquals("نام خود را فارسی وارد کنید", ShadowToast.getTextOfLatestToast())
        form.type(R.id.firstNameEditText, "حسن")
        form.type(R.id.lastNameEditText, "مرادی")
        form.confirm()
        assertEquals("جنسیت خود را مشخص کنید", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun introduced_person_is_created_and_listed() {
        val form = form()
        form.type(R.id.firstNameEditText, "حسن")
        form.type(R.id.lastNameEditText, "مرادی")
        form.type(R.id.phoneNumberEditText, "09170001122")
        // Choices arrive as the bottom sheet would deliver them, as an id and a title. Only the
        // social network choice passes the TextView it labels, so that label can be checked after
        // the form resets.
        form.onBottomSheetItemClicked(FilterItem.GENDER, ItemListDataHolder("1", "مرد"), null)
        form.onBottomSheetItemClicked(FilterItem.PROVINCE, ItemListDataHolder("11", "فارس"), null)
        form.onBottomSheetItemClicked(FilterItem.CITY, ItemListDataHolder("201", "شیراز"), null)
        val network = form.requireView().findViewById<TextView>(R.id.socialNetworkNameTextView)
        form.onBottomSheetItemClicked(FilterItem.SOCIAL_NETWORK, ItemListDataHolder("32", "اینستاگرام"), network)
        form.type(R.id.socialNetworkIdEditText, "hasan.moradi")
        form.confirm()
        // With names, phone, gender, place and social network all set, the absent skill is what
        // still blocks sending.
        assertEquals("حداقل یک مهارت انتخاب کنید", ShadowToast.getTextOfLatestToast())
        // updateDataList with an id and a title supplies the single skill the form needs, so the
        // next confirm can reach the server.
        form.updateDataList("21", "پرستاری")
        form.confirm()
        waitFor { ShadowToast.getTextOfLatestToast() == "شخص با موفقیت معرفی شد" }
        // The newest entry in the server's persons list is the one just sent. introduced_by equal
        // to U1001 shows that the server attached the signed-in user code.
        val person = server.state.objects(server.state.persons).last()
        assertEquals("مرادی", person.str("family"))
        assertEquals("U1001", person.str("introduced_by"))
        // After a successful send the form clears its fields and returns the social network label
        // to its placeholder text.
        assertEquals("", form.requireView().findViewById<TextView>(R.id.firstNameEditText).text.toString())
        assertEquals("شبکه اجتماعی", network.text.toString())
        // The next person, with the cleared gender field, still needs a gender.
        form.type(R.id.firstNameEditText, "رضا")
        form.type(R.id.lastNameEditText, "مرادی")
        form.confirm()
        assertEquals("جنسیت خود را مشخص کنید", ShadowToast.getTextOfLatestToast())
        // The test then waits until the main view pager is back on HOME_PAGE before opening the
        // introduced-people list from it.
        waitFor { main.findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem == MainActivity.HOME_PAGE }

        val list = main.openIntroducedPeople()
        // Only the person created above is expected, so the list must have one adapter item and
        // one laid-out child.
        waitFor { list.adapter?.itemCount == 1 && list.childCount == 1 }
        assertEquals("حسن مرادی", list.getChildAt(0).findViewById<TextView>(R.id.nameTextView).text.toString())
    }

    @Test
    fun picked_collection_is_added_to_the_form() {
        val form = form()
        form.requireView().findViewById<View>(R.id.addCollectionButton).performClick()
        val host = shadowOf(main)
        // The add button starts the picker for a result. Started activities are drained from the
        // shadow until the CollectionsActivity intent appears; the sequence ends at the first
        // null, so first throws if the picker was never started.
        val started = generateSequence { host.nextStartedActivityForResult }.map { it.intent }
            .first { it.component?.className == CollectionsActivity::class.java.name }
        // The picker is built from that very intent, so it receives whatever extras the form put
        // in it.
        val picker = Robolectric.buildActivity(CollectionsActivity::class.java, started).setup().get()
        val list = picker.view<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter?.itemCount == 1 && list.childCount == 1 }
        // The checkbox is marked pressed before the click, so a listener that only reacts to user
        // presses still runs.
        list.getChildAt(0).findViewById<CheckBox>(R.id.checkbox).apply { isPressed = true; performClick() }
        picker.view<View>(R.id.addButton).performClick()
        // receiveResult hands the picker's result intent back to MainActivity under the started
        // intent. The form must then add a row whose title is the chosen collection.
        host.receiveResult(started, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        val added = form.requireView().findViewById<LinearLayout>(R.id.collectionContainerLinearLayout).getChildAt(0)
        assertEquals("شرکت فنی نوین", added.findViewById<TextView>(R.id.titleTextView).text.toString())
    }

}
