/*
 * Drives profile editing against a stub server and then checks what the server stored. editPerson
 * grants U1001 an editor role and opens another person's edit screen. editOwn opens the own edit
 * screen from the main page and fills province and city first. Sheets are answered through pick,
 * which waits for the wanted row and calls the sheet's item handler directly instead of tapping a
 * view. Saves go through save(), which taps save and waits for the screen to finish, so server
 * state is read only after that.
 */
package ir.nordetor.application.view.editprofile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.tools.PersianUtils
import ir.nordetor.application.view.collectionDialog.CollectionDialogFragment
import ir.nordetor.application.view.component.datepicker.DatePickerBottomSheet
import ir.nordetor.application.view.crop.ImageCropperDialogFragment
import ir.nordetor.application.view.editprofile.collection.CollectionsActivity
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.login.register.UniqueSkillSelectionDialogFragment
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.profile.ProfileActivity
import ir.nordetor.application.view.profile.UserProfileFragment
import ir.nordetor.application.view.profile.view
import ir.nordetor.application.view.profile.waitFor
import ir.nordetor.application.view.settings.idle
import ir.nordetor.application.view.settings.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.str
import java.io.File

/** Editing a person's and the own profile, their collections, a new collection and the avatar. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    private val server = StubServer.startForTests()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        closeMainPage()
        server.stop()
    }

    /**
     * Consumes the application's next recorded start. Each call takes a new intent, so it must
     * follow the click that started the wanted screen.
     */
    private fun <T : Activity> started(type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(app).nextStartedActivity).setup().get()

    /** The person's profile as the app opens it, and its edit card tapped by an editor. */
    private fun editPerson(code: String): Pair<ActivityController<ProfileActivity>, EditProfilePersonActivity> {
        // The role is added to the stub's user record before signIn runs.
        server.state.userByCode("U1001")!!.getAsJsonArray("roles").add("editor_access")
        signIn(server, "U1001")
        ProfileActivity.start(app, code, "0")
        // The profile is built from the intent that start recorded. Its controller is returned so
        // a test can later pause and resume it.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Waits for the loaded name before tapping the edit card.
        waitFor { profile.get().view<TextView>(R.id.fullNameTextView).text.isNotEmpty() }
        profile.get().view<View>(R.id.editCardView).performClick()
        return profile to started(EditProfilePersonActivity::class.java)
    }

    /** The own profile's edit button; U1001 has no activity area yet, so one is picked. */
    private fun editOwn(): EditUserProfileActivity {
        val page = openMainPage(server, 1).page<UserProfileFragment>()
        waitFor { page.requireView().findViewById<TextView>(R.id.fullNameTextView).text.isNotEmpty() }
        page.requireView().findViewById<View>(R.id.editCardView).performClick()
        return started(EditUserProfileActivity::class.java).apply {
            view<View>(R.id.provinceTextView).performClick()
            // Province is picked before city, and both use the same title.
            pick(supportFragmentManager, "تهران")
            view<View>(R.id.cityTextView).performClick()
            pick(supportFragmentManager, "تهران")
        }
    }

    /** Picks the row titled title in the list sheet open in fm. */
    private fun pick(fm: FragmentManager, title: String) {
        // Idling first lets the sheet be shown. last() takes the newest sheet in case earlier ones
        // are still in fm.
        idle()
        val sheet = fm.fragments.filterIsInstance<ItemListBottomSheetDialogFragment>().last()
        val adapter = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as PrimeAdapter
        // rows is a function, so every check re-reads the adapter, which fills after loading.
        val rows = { (0 until adapter.itemCount).map { adapter.getItem(it) as ItemListDataHolder } }
        waitFor { rows().any { it.title == title } }
        // Calls onItemClick with the matching holder instead of clicking a row view.
        sheet.onItemClick(rows().first { it.title == title })
        idle()
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly. It returns the first match
     * in child order, or null.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && this.text == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(text) }.firstOrNull()
        else -> null
    }

    private fun Activity.save() {
        view<View>(R.id.saveTextView).performClick()
        waitFor { isFinishing }
    }

    private fun EditUserProfileActivity.openCollections(): CollectionsActivity {
        view<View>(R.id.addCollectionButton).performClick()
        // peek leaves the for-result intent recorded, so a caller can later take it with
        // nextStartedActivityForResult when delivering the result.
        val picker = Robolectric.buildActivity(CollectionsActivity::class.java, shadowOf(this).peekNextStartedActivityForResult().intent).setup().get()
        // Waits until the picker has laid out at least one row.
        waitFor { picker.view<RecyclerView>(R.id.recyclerView).childCount > 0 }
        return picker
    }

    @Test
    fun edited_name_and_phone_are_saved_and_shown() {
        val (profile, edit) = editPerson("P1003")
        // The first collection row shows the collection the person already had, loaded before any
        // editing.
        val collection = edit.view<LinearLayout>(R.id.collectionContainerLinearLayout).getChildAt(0)
        assertEquals("شرکت فنی نوین", collection.findViewById<TextView>(R.id.titleTextView).text.toString())
        edit.view<EditText>(R.id.firstNameEditText).setText("حسین")
        edit.view<EditText>(R.id.phoneNumberEditText).setText("09130000001")
        edit.save()
        val person = server.state.person("P1003")!!
        assertEquals("حسین", person.str("name"))
        // The new phone number must be stored in the contact whose type_id is 5.
        assertEquals("09130000001", server.state.objects(person.getAsJsonArray("contacts")).first { it.str("type_id") == "5" }.str("value"))
        // The landline, which the form does not show, is kept.
        assertEquals("03132221234", server.state.objects(person.getAsJsonArray("contacts")).singleOrNull { it.str("type_id") == "4" }?.str("value"))
        // Pausing and resuming the profile must bring the saved first name into the full name.
        profile.pause().resume()
        waitFor { profile.get().view<TextView>(R.id.fullNameTextView).text.toString() == "حسین کریمی" }
    }

    @Test
    fun empty_first_name_gives_its_message() {
        val edit = editPerson("P1003").second
        edit.view<EditText>(R.id.firstNameEditText).setText("")
        // Taps save directly instead of calling save(), because this screen must stay open.
        edit.view<View>(R.id.saveTextView).performClick()
        assertEquals("نام خود را وارد کنید", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, edit.view<View>(R.id.txtErrorMassage).visibility)
        // The server still holds the old first name.
        assertEquals("محمد", server.state.person("P1003")!!.str("name"))
    }

    @Test
    fun own_profile_gets_a_new_birth_date_and_skill() {
        val edit = editOwn()
        edit.view<View>(R.id.birthDateEditText).performClick()
        idle()
        val sheet = edit.supportFragmentManager.fragments.filterIsInstance<DatePickerBottomSheet>().single().requireView()
        // The date shown before paging, kept to confirm that tapping a disabled day changes
        // nothing.
        val shown = edit.view<EditText>(R.id.birthDateEditText).text.toString()
        // Next month lies after today: its days can't be picked.
        sheet.find("‹")!!.performClick()
        sheet.find("1")!!.performClick()
        assertEquals(shown, edit.view<EditText>(R.id.birthDateEditText).text.toString())
        // Pages back to the current month. Day 1 there is not after today, so picking it sets the
        // field.
        sheet.find("›")!!.performClick()
        sheet.find("1")!!.performClick()
        val date = edit.view<EditText>(R.id.birthDateEditText).text.toString()
        edit.view<View>(R.id.skillSelectionButton).performClick()
        idle()
        val skills = edit.supportFragmentManager.fragments.filterIsInstance<UniqueSkillSelectionDialogFragment>().single().requireView()
        // Search is typed only after the categories have loaded.
        waitFor { skills.findViewById<RecyclerView>(R.id.categoriesRecyc).adapter?.itemCount ?: 0 > 0 }
        skills.findViewById<EditText>(R.id.searchEditText).setText("پرستاری")
        waitFor { skills.find("پرستاری") != null }
        (skills.find("پرستاری")!!.parent as View).performClick()
        skills.findViewById<View>(R.id.addButton).performClick()
        edit.save()
        val person = server.state.person("P1001")!!
        // The field may show Persian digits, so it is converted to Latin digits before being
        // compared with the stored birth_date.
        assertEquals(PersianUtils.convertDigitsToLatin(date), person.str("birth_date"))
        // The stored skill list is compared in order.
        assertEquals(listOf("13", "21"), person.getAsJsonArray("skills").map { it.asString })
    }

    @Test
    fun picked_collection_is_saved_on_the_profile() {
        val edit = editOwn()
        val picker = edit.openCollections()
        picker.view<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<CheckBox>(R.id.checkbox).apply { isPressed = true; performClick() }
        picker.view<View>(R.id.addButton).performClick()
        // Robolectric does not send setResult back to the caller on its own. The recorded
        // for-result intent and the picker's result intent are handed to receiveResult.
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        edit.view<LinearLayout>(R.id.collectionContainerLinearLayout).getChildAt(0).findViewById<View>(R.id.roleTextView).performClick()
        // The added collection row's role selector opens a sheet, and the role is picked there.
        pick(edit.supportFragmentManager, "همکار")
        edit.save()
        val relation = server.state.objects(server.state.person("P1001")!!.getAsJsonArray("relations")).single()
        // Exactly one relation is stored, linking collection C1 with the picked role.
        assertEquals("C1" to "همکار", relation.str("pelak") to relation.str("relation_kind"))
    }

    @Test
    fun new_collection_is_made_in_the_form_and_listed() {
        val picker = editOwn().openCollections()
        picker.view<View>(R.id.newCollectionButton).performClick()
        idle()
        // The form is a child fragment of the fragment hosted at fragment_collections.
        val form = picker.supportFragmentManager.findFragmentById(R.id.fragment_collections)!!
            .childFragmentManager.fragments.filterIsInstance<CollectionDialogFragment>().single()
        val root = form.requireView()
        root.findViewById<EditText>(R.id.collectionNameEditText).setText("Mehr")
        root.findViewById<View>(R.id.btnConfirmCollection).performClick()
        // A Latin name is refused with a toast, and a Persian name is entered next.
        assertEquals("نام خود را فارسی وارد کنید", ShadowToast.getTextOfLatestToast())
        root.findViewById<EditText>(R.id.collectionNameEditText).setText("کارگاه مهر")
        // mapOf keeps insertion order, so each selector opens its sheet in turn and the city is
        // picked after the province. Every sheet lives in the form's child manager.
        mapOf(R.id.listOfCollectionTextView to "آموزشی", R.id.typeOfCollectionsTextView to "شرکت", R.id.typeOfManagementTextView to "خصوصی",
            R.id.provinceTextView to "فارس", R.id.cityTextView to "شیراز").forEach { (id, title) ->
            root.findViewById<View>(id).performClick()
            pick(form.childFragmentManager, title)
        }
        root.findViewById<View>(R.id.btnConfirmCollection).performClick()
        val list = picker.view<RecyclerView>(R.id.recyclerView)
        // The picker list must show exactly the new collection.
        waitFor { list.childCount == 1 && list.getChildAt(0).findViewById<TextView>(R.id.titleTextView).text == "کارگاه مهر" }
        // The stub now holds exactly one collection, which carries city_id 201.
        assertEquals("201", server.state.objects(server.state.collections).single().str("city_id"))
    }

    @Test
    fun cropped_avatar_is_uploaded() {
        val edit = editOwn()
        val photo = File(app.cacheDir, "face.png")
        // A 40x40 PNG written to the cache directory serves as the picked photo.
        photo.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The read permission is granted before the avatar card is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        edit.view<View>(R.id.changeAvatarCardView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Item 0 of the avatar dialog starts a for-result pick. The file's uri is delivered back
        // as that pick's result.
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        val cropper = edit.supportFragmentManager.fragments.filterIsInstance<ImageCropperDialogFragment>().single()
        // The crop view must have a width before cropping. Ten rounds of a 30 ms sleep followed by
        // idling then give background work time to run.
        waitFor { cropper.requireView().findViewById<View>(R.id.cropImageView).width > 0 }
        repeat(10) { Thread.sleep(30); idle() }
        cropper.requireView().findViewById<View>(R.id.confirmImageButton1).performClick()
        val form = edit.supportFragmentManager.fragments.filterIsInstance<EditUserProfileFragment>().single()
        // avatarByteArray is read by reflection to tell when the cropped bytes have been staged on
        // the form, before save.
        val staged = EditUserProfileFragment::class.java.getDeclaredField("avatarByteArray").apply { isAccessible = true }
        waitFor { staged.get(form) != null }
        edit.save()
        assertEquals("تصویر با موفقیت بارگذاری شد", ShadowToast.getTextOfLatestToast())
        // avatar_size on the stored person shows that the upload reached the server.
        assert(server.state.person("P1001")!!.has("avatar_size"))
    }
}
