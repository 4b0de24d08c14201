/*
 * Each test searches Home's people list for one family name, so that one person row remains. It
 * then uses a swipe action or the call button on that row and drives the dialog that opens.
 * Effects outside the app are checked in three places: the intents recorded by the application
 * shadow, a ContactsProvider stub registered for the contacts authority, and the StubServer's
 * state. contactsApp plays the role of the phone's contacts app by writing an insert or edit
 * intent's name and data rows into that provider. Started intents are consumed in order, so each
 * call to started returns the next one.
 */
package ir.nordetor.application.view.people

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import ir.nordetor.application.R
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.view.editprofile.EditProfilePersonActivity
import ir.nordetor.application.view.home.closeSearchHistory
import ir.nordetor.application.view.home.families
import ir.nordetor.application.view.home.list
import ir.nordetor.application.view.home.openPeopleList
import ir.nordetor.application.view.home.search
import ir.nordetor.application.view.home.swipeAndTap
import ir.nordetor.application.view.home.groups.dialog.addmember.GroupAddMemberDialogFragment
import ir.nordetor.application.view.homeNewCategory.showPeople.ShowPeopleActivity
import ir.nordetor.application.view.login.register.UniqueSkillSelectionDialogFragment
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.people.dialog.addcontact.AddContactDialogFragment
import ir.nordetor.application.view.people.dialog.choosenumber.ContactChooseNumberDialogFragment
import ir.nordetor.application.view.people.dialog.requestmembership.RequestContactMembershipDialogFragment
import ir.nordetor.application.view.people.dialog.sharecontact.ShareContactDialogFragment
import ir.nordetor.application.view.profile.openFavouriteProfile
import ir.nordetor.application.view.profile.started
import ir.nordetor.application.view.profile.view
import ir.nordetor.application.view.settings.idle
import ir.nordetor.application.view.settings.waitFor
import ir.nordetor.application.view.skillLimit.SkillLimitDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.device.ContactsProvider
import stubs.server.StubServer
import stubs.server.groupMembers
import stubs.server.str

/** The people list's row actions (swipe menu, call button) and the dialogs they open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class ContactDialogsTest {
    /**
     * JUnit creates a new instance for each test, so each test starts its own server here, and
     * stop shuts it down.
     */
    private val server = StubServer.startForTests()
    private val app = RuntimeEnvironment.getApplication()

    init {
        // Registering the stub under ContactsContract.AUTHORITY sends this test's contentResolver
        // and ContactUtils queries to ContactsProvider.
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
    }

    @After
    fun stop() {
        closeMainPage()
        server.stop()
        closeSearchHistory()
    }

    /** Home's search bar, then the one person of that family. */
    private fun peopleNamed(family: String): ShowPeopleActivity {
        // Page 4 of the main page, then its people list.
        val activity = openMainPage(server, 4).openPeopleList()
        activity.search(family)
        // The search is finished only when the searched family is the one family shown.
        waitFor { activity.families() == listOf(family) }
        return activity
    }

    private inline fun <reified T : Fragment> ShowPeopleActivity.shown(): T {
        // A dialog counts as shown only once its view exists. If several fragments of T are
        // present, the last one added is returned.
        waitFor { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    private fun started(): Intent {
        lateinit var intent: Intent
        // nextStartedActivity removes the intent it returns, so this loop waits for the next one,
        // not for one a previous call already read.
        waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    /** What the contacts app does with an insert or edit intent: the name and rows, on a new or the given contact. */
    private fun contactsApp(intent: Intent) {
        val resolver = app.contentResolver
        // An edit intent carries the contact's URI, and its id is used as is. An insert intent
        // carries no data, so a new empty raw contact is created and its id is used.
        val id = intent.data?.let { ContentUris.parseId(it) }
            ?: ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!)
        // A name row is added only when the intent has a NAME extra.
        val name = intent.getStringExtra(ContactsContract.Intents.Insert.NAME)?.let {
            ContentValues().apply { put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE); put(StructuredName.DISPLAY_NAME, it) }
        }
        (listOfNotNull(name) + intent.getParcelableArrayListExtra<ContentValues>(ContactsContract.Intents.Insert.DATA)!!).forEach {
            // Each row is copied before the raw contact id is added, so the intent's own
            // ContentValues are left unchanged.
            resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues(it).apply { put(ContactsContract.Data.RAW_CONTACT_ID, id) })
        }
    }

    @Test
    fun save_a_person_to_the_phone_contacts() {
        // The contacts store starts empty for this number.
        assertFalse(ContactUtils.isContactExists(app, "09121234567"))
        val activity = peopleNamed("رضایی")
        activity.list.swipeAndTap(R.id.cellPhoneImageView)
        activity.shown<AddContactDialogFragment>().rootView.findViewById<View>(R.id.createNewContactButton).performClick()
        val insert = started()
        assertEquals(Intent.ACTION_INSERT, insert.action)
        contactsApp(insert)
        // The lookup uses the number's +98 form, while the stored phone is 09121234567; the test
        // expects it to be found.
        assertTrue(ContactUtils.isContactExists(app, "+989121234567"))
        assertEquals(listOf("علی رضایی" to listOf("09121234567")), ContactUtils.retrieveContacts(app).map { it.name to it.phones })
    }

    @Test
    fun add_the_number_to_an_existing_contact() {
        // An existing contact with one phone is made through contactsApp before the page opens, so
        // the pick step has exactly one contact to choose.
        val phone = ContentValues().apply { put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE); put(Phone.NUMBER, "09350000000") }
        contactsApp(Intent(Intent.ACTION_INSERT).putExtra(ContactsContract.Intents.Insert.NAME, "مریم")
            .putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, arrayListOf(phone)))
        val activity = peopleNamed("رضایی")
        activity.list.swipeAndTap(R.id.cellPhoneImageView)
        activity.shown<AddContactDialogFragment>().rootView.findViewById<View>(R.id.updateExistingContactButton).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ContactUtils.retrieveContacts(app).single().id)
        // The pick's result is fed back to the activity as if the user had chosen that contact.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(contact))
        val edit = started()
        assertEquals(Intent.ACTION_EDIT, edit.action)
        assertEquals(contact, edit.data)
        contactsApp(edit)
        // The number that was already there comes first, followed by the added one.
        assertEquals(listOf("مریم" to listOf("09350000000", "09121234567")), ContactUtils.retrieveContacts(app).map { it.name to it.phones })
    }

    @Test
    fun choose_one_of_two_numbers_to_call_and_the_server_logs_the_call() {
        // A second contact entry gives P1001 two numbers, so the call button opens the chooser
        // instead of calling directly.
        server.state.person("P1001")!!.getAsJsonArray("contacts").add(JsonObject().apply {
            addProperty("id", "9"); addProperty("type_id", "5"); addProperty("usage_id", "1"); addProperty("value", "09120000000")
        })
        val activity = peopleNamed("رضایی")
        activity.list.getChildAt(0).findViewById<View>(R.id.callImageView).performClick()
        val numbers = activity.shown<ContactChooseNumberDialogFragment>().rootView.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { numbers.childCount == 2 }
        // A touch (down and up) on the row: one started dialer, one logged call.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Row 1 is the number added above; the touch lands at (10, 10) inside the row.
            numbers.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
        }
        assertEquals(Uri.parse("tel:09120000000"), started().data)
        // Counts call_out entries for P1001 in the server's call history; it is read again at each
        // check.
        val calls = { server.state.objects(server.state.callHistory).count { it.str("person_code") == "P1001" && it.str("connection_type") == "call_out" } }
        waitFor { calls() > 0 }
        // The looper runs for about 20 more rounds after the first log, so any second log or
        // second dialer would appear before the counts are checked.
        repeat(20) { idle(); Thread.sleep(20) }
        assertEquals(1, calls())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun share_the_two_chosen_fields_as_text() {
        val activity = peopleNamed("رضایی")
        activity.list.swipeAndTap(R.id.shareImageView)
        activity.shown<ShareContactDialogFragment>().rootView.findViewById<View>(R.id.sendButton).performClick()
        // started returns a chooser, and the shared text is inside the intent in its EXTRA_INTENT.
        val text = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        // Each label and its value sit on separate lines, and a blank line separates the two
        // fields.
        assertEquals("نام و نام خانوادگی:\nعلی رضایی\n\nشماره همراه:\n09121234567", text)
    }

    @Test
    fun send_a_membership_request() {
        // The role is added before the page opens; the membership action is driven through it.
        server.state.userByCode("U1001")!!.getAsJsonArray("roles").add("get_bisimchi_access_for_others")
        val activity = peopleNamed("احمدی")
        // A swipe in the other direction uncovers the card icon.
        activity.list.swipeAndTap(R.id.cardImageView, rightwards = false)
        activity.shown<RequestContactMembershipDialogFragment>().rootView.findViewById<MaterialButton>(R.id.confirmButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "درخواست عضویت «زهرا احمدی» ثبت شد" }
        val request = server.state.objects(server.state.roleRequests).single()
        // Exactly one role request exists, for P1002 with the role bisimchiUser.
        assertEquals(listOf("P1002", "bisimchiUser"), listOf(request.str("person_code"), request.str("user_role")))
    }

    @Test
    fun add_a_person_to_a_group() {
        val activity = peopleNamed("حسینی")
        activity.list.swipeAndTap(R.id.groupImageView)
        val dialog = activity.shown<GroupAddMemberDialogFragment>()
        val groups = dialog.rootView.findViewById<RecyclerView>(R.id.recyclerView)
        // The dialog lists two groups; the one named همکاران is chosen by its text, not by its
        // position.
        waitFor { groups.childCount == 2 }
        (0 until 2).map { groups.getChildAt(it) }.single { it.findViewById<TextView>(R.id.nameTextView).text == "همکاران" }
            .findViewById<View>(R.id.items_parent).performClick()
        dialog.rootView.findViewById<MaterialButton>(R.id.confirm).performClick()
        // The request is complete once P1004 appears among the members of U1001's group "1".
        waitFor { groupMembers(server.state, "U1001", "1")!!.contains("P1004") }
    }

    @Test
    fun pick_skills_up_to_the_limit_and_the_limit_message_past_it() {
        // The role is added before the profile opens, and 14 new skills with ids 101 to 114 are
        // added to category 1.
        server.state.userByCode("U1001")!!.getAsJsonArray("roles").add("editor_access")
        (101..114).forEach { id ->
            server.state.skills.add(JsonObject().apply { addProperty("id", "$id"); addProperty("category_id", "1"); addProperty("name", "مهارت $id") })
        }
        openFavouriteProfile(server).view<View>(R.id.editCardView).performClick()
        val edit = started<EditProfilePersonActivity>()
        // Counts every SkillLimitDialogFragment still held by the edit screen, including ones
        // shown earlier.
        val limits = { edit.supportFragmentManager.fragments.count { it is SkillLimitDialogFragment } }
        edit.view<View>(R.id.skillSelectionButton).performClick()
        idle()
        val skills = edit.supportFragmentManager.fragments.filterIsInstance<UniqueSkillSelectionDialogFragment>().single().requireView()
        // Categories must be loaded before a search can narrow them.
        waitFor { skills.findViewById<RecyclerView>(R.id.categoriesRecyc).adapter?.itemCount ?: 0 > 0 }
        // P1003 has two skills; 13 more reach the 15 allowed, the 14th is refused.
        (101..114).forEach { id ->
            skills.findViewById<TextView>(R.id.searchEditText).text = "مهارت $id"
            // After each search, the first skill row of the first category is the skill that was
            // searched for.
            val row = { skills.findViewById<RecyclerView>(R.id.categoriesRecyc).getChildAt(0)?.findViewById<RecyclerView>(R.id.skillsRecyc)?.getChildAt(0) }
            waitFor { row()?.findViewById<TextView>(R.id.skills)?.text == "مهارت $id" }
            row()!!.performClick()
            idle()
            // Ids 101 to 113 are accepted with no limit message; id 114 opens the first one.
            assertEquals(if (id < 114) 0 else 1, limits())
        }
        skills.findViewById<View>(R.id.addButton).performClick()
        val list = edit.view<RecyclerView>(R.id.profileRecyclerView)
        // The profile list then holds 15 skills: the two from before plus the 13 accepted.
        waitFor { list.childCount == 15 }
        // A full list opens the limit's message instead of the selection.
        edit.view<View>(R.id.skillSelectionButton).performClick()
        idle()
        // One message is still held from the refused 14th skill, and pressing the button now adds
        // a second.
        assertEquals(2, limits())
        assertEquals(0, edit.supportFragmentManager.fragments.count { it is UniqueSkillSelectionDialogFragment })
    }
}
