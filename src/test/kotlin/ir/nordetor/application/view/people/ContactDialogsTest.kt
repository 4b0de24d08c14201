package ir.nordetor.application.view.people

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import ir.nordetor.application.R
import ir.nordetor.application.view.home.closeSearchHistory
import ir.nordetor.application.view.home.families
import ir.nordetor.application.view.home.list
import ir.nordetor.application.view.home.openPeopleList
import ir.nordetor.application.view.home.search
import ir.nordetor.application.view.home.swipeAndTap
import ir.nordetor.application.view.home.groups.dialog.addmember.GroupAddMemberDialogFragment
import ir.nordetor.application.view.homeNewCategory.showPeople.ShowPeopleActivity
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.people.dialog.addcontact.AddContactDialogFragment
import ir.nordetor.application.view.people.dialog.choosenumber.ContactChooseNumberDialogFragment
import ir.nordetor.application.view.people.dialog.requestmembership.RequestContactMembershipDialogFragment
import ir.nordetor.application.view.people.dialog.sharecontact.ShareContactDialogFragment
import ir.nordetor.application.view.settings.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.groupMembers
import stubs.server.str

/** The people list's row actions (swipe menu, call button) and the dialogs they open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class ContactDialogsTest {
    private val server = StubServer.startForTests()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.stop()
        closeSearchHistory()
    }

    /** Home's search bar, then the one person of that family. */
    private fun peopleNamed(family: String): ShowPeopleActivity {
        val activity = openMainPage(server, 4).openPeopleList()
        activity.search(family)
        waitFor { activity.families() == listOf(family) }
        return activity
    }

    private inline fun <reified T : Fragment> ShowPeopleActivity.shown(): T {
        waitFor { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    private fun started(): Intent {
        lateinit var intent: Intent
        waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    private fun Intent.numbers() = getParcelableArrayListExtra<ContentValues>(ContactsContract.Intents.Insert.DATA)!!
        .mapNotNull { it.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER) }

    @Test
    fun save_a_person_to_the_phone_contacts() {
        val activity = peopleNamed("رضایی")
        activity.list.swipeAndTap(R.id.cellPhoneImageView)
        activity.shown<AddContactDialogFragment>().rootView.findViewById<View>(R.id.createNewContactButton).performClick()
        val insert = started()
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals("علی رضایی", insert.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals(listOf("09121234567"), insert.numbers())
    }

    @Test
    fun add_the_number_to_an_existing_contact() {
        val activity = peopleNamed("رضایی")
        activity.list.swipeAndTap(R.id.cellPhoneImageView)
        activity.shown<AddContactDialogFragment>().rootView.findViewById<View>(R.id.updateExistingContactButton).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(contact))
        val edit = started()
        assertEquals(Intent.ACTION_EDIT, edit.action)
        assertEquals(contact, edit.data)
        assertEquals(listOf("09121234567"), edit.numbers())
    }

    @Test
    fun choose_one_of_two_numbers_to_call_and_the_server_logs_the_call() {
        server.state.person("P1001")!!.getAsJsonArray("contacts").add(JsonObject().apply {
            addProperty("id", "9"); addProperty("type_id", "1"); addProperty("usage_id", "1"); addProperty("value", "09120000000")
        })
        val activity = peopleNamed("رضایی")
        activity.list.getChildAt(0).findViewById<View>(R.id.callImageView).performClick()
        val numbers = activity.shown<ContactChooseNumberDialogFragment>().rootView.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { numbers.childCount == 2 }
        numbers.getChildAt(1).performClick()
        assertEquals(Uri.parse("tel:09120000000"), started().data)
        waitFor { server.state.objects(server.state.callHistory).any { it.str("person_code") == "P1001" && it.str("connection_type") == "call_out" } }
    }

    @Test
    fun share_the_two_chosen_fields_as_text() {
        val activity = peopleNamed("کریمی")
        activity.list.swipeAndTap(R.id.shareImageView)
        activity.shown<ShareContactDialogFragment>().rootView.findViewById<View>(R.id.sendButton).performClick()
        val text = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("نام و نام خانوادگی:\nمحمد کریمی\n\nشماره همراه:\n09131231234", text)
    }

    @Test
    fun send_a_membership_request() {
        server.state.userByCode("U1001")!!.getAsJsonArray("roles").add("get_bisimchi_access_for_others")
        val activity = peopleNamed("احمدی")
        activity.list.swipeAndTap(R.id.cardImageView, rightwards = false)
        activity.shown<RequestContactMembershipDialogFragment>().rootView.findViewById<MaterialButton>(R.id.confirmButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "درخواست عضویت «زهرا احمدی» ثبت شد" }
        val request = server.state.objects(server.state.roleRequests).single()
        assertEquals(listOf("P1002", "bisimchiUser"), listOf(request.str("person_code"), request.str("user_role")))
    }

    @Test
    fun add_a_person_to_a_group() {
        val activity = peopleNamed("حسینی")
        activity.list.swipeAndTap(R.id.groupImageView)
        val dialog = activity.shown<GroupAddMemberDialogFragment>()
        val groups = dialog.rootView.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { groups.childCount == 2 }
        (0 until 2).map { groups.getChildAt(it) }.single { it.findViewById<TextView>(R.id.nameTextView).text == "همکاران" }
            .findViewById<View>(R.id.items_parent).performClick()
        dialog.rootView.findViewById<MaterialButton>(R.id.confirm).performClick()
        waitFor { groupMembers(server.state, "U1001", "1")!!.contains("P1004") }
    }
}
