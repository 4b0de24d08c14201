/*
 * Exercises the settings page, bottom navigation page 0 of MainActivity. Before each test a fresh
 * StubServer starts, overlay drawing is allowed, and the phone, call-log, SMS and contacts
 * permissions are granted. Each test clicks a control on the page, finds the dialog it opens with
 * shown, and presses that dialog's button. It then checks the result in the UI and in the state it
 * changed: PreferenceManager, the offline-data repository and Room database, or the server's
 * recorded state. Background work is awaited with waitFor, which idles the main looper until a
 * condition holds; tearDown closes MainActivity before stopping the server.
 */
package ir.nordetor.application.view.settings

import android.Manifest.permission.PROCESS_OUTGOING_CALLS
import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.READ_SMS
import android.Manifest.permission.RECEIVE_SMS
import android.content.pm.PackageManager
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import ir.nordetor.application.tools.TextUtils
import ir.nordetor.application.view.main.closeMainPage
import java.util.Locale
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonPrimitive
import ir.nordetor.application.R
import ir.nordetor.application.view.login.SignUpActivity
import ir.nordetor.application.view.main.MainActivity
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.profile.started
import ir.nordetor.application.model.pref.FloatingViewPositionEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.changehistory.HistoryDialogFragment
import ir.nordetor.application.view.changehistory.NewChangeHistoryAdapter
import ir.nordetor.application.tools.FileUtils
import ir.nordetor.application.view.settings.dialog.LastVersionDialogFragment
import ir.nordetor.application.view.settings.dialog.LogoutDialogFragment
import ir.nordetor.application.view.settings.dialog.UpdateVersionDialogFragment
import ir.nordetor.application.view.settings.dialog.SuccessfulCommentDialogFragment
import ir.nordetor.application.view.settings.dialog.WriteCommentDialogFragment
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.OfflineDataStateRepository
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.view.main.offlinedata.DownloadOfflineDataSettingsDialogFragment
import kotlinx.coroutines.runBlocking
import stubs.server.phoneHash
import stubs.server.str
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.versionPackage

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var server: StubServer
    /**
     * These are getters, so every use fetches the current application and PreferenceManager
     * instance rather than one captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = PreferenceManager.getInstance(app)

    @Before
    fun setUp() {
        server = StubServer.startForTests()
        // Granting everything up front lets floating-window options turn on directly. Tests that
        // need the refusal path deny a permission again themselves.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(READ_PHONE_STATE, PROCESS_OUTGOING_CALLS, READ_CALL_LOG, RECEIVE_SMS, READ_SMS, READ_CONTACTS)
    }

    @After
    fun tearDown() {
        closeMainPage()
        server.stop()
    }

    /** Bottom navigation page 0 of a newly started MainActivity. */
    private fun open() = openMainPage(server, 0).page<SettingsFragment>()

    /**
     * A dialog may have been added to the page's parent or child fragment manager, so both are
     * searched and the latest of the wanted type wins. last throws NoSuchElementException when no
     * such dialog was shown.
     */
    private inline fun <reified T : Fragment> shown(page: Fragment): T =
        (page.parentFragmentManager.fragments + page.childFragmentManager.fragments).filterIsInstance<T>().last()

    /**
     * Views of a dialog live in its window, not in the fragment's view. dialog!! throws if the
     * dialog has not been created yet.
     */
    private fun <T : View> DialogFragment.find(id: Int): T = dialog!!.findViewById(id)

    @Test
    fun option_boxes_change_preferences_and_survive_reopening() {
        // The order of these ids must match the order of the preference getters read into stored
        // below, since the two lists are compared element by element.
        val boxes = listOf(
            R.id.callInfoNotificationCheckbox, R.id.callInfoOnPhoneFloatingWindowCheckbox,
            R.id.floatingWindowIncomingCallCheckbox, R.id.floatingWindowOutgoingCallCheckbox,
            R.id.floatingWindowIncomingMessageCheckbox, R.id.addCountryCodeCheckbox, R.id.callInfoFloatingWindowCheckbox
        )
        val page = open().requireView()
        val before = boxes.map { page.findViewById<CompoundButton>(it).isChecked }
        // Each box is tapped exactly once, so every stored flag must end as the opposite of what
        // the page first showed, for example true where the box started unchecked.
        boxes.forEach { tap(page.findViewById(it)) }
        tap(page.findViewById(R.id.bottomRadioButton))

        val stored = pref.run {
            listOf(isShowingNotificationCallInfo, isFloatingViewNotForOnPhoneContacts, isFloatingViewForIncomingCall,
                isFloatingViewForOutgoingCall, isFloatingViewForIncomingMessage, isAddCountryCodeInCall, isShowingFloatingViewCallInfo)
        }
        assertEquals(before.map { !it }, stored)
        assertEquals(FloatingViewPositionEnum.BOTTOM, pref.floatingViewPosition)

        // A newly opened page builds its boxes from the saved preferences, so the boxes must equal
        // stored and only the bottom position radio may be checked.
        val again = open().requireView()
        assertEquals(stored, boxes.map { again.findViewById<CompoundButton>(it).isChecked })
        assertEquals(listOf(false, false, true), listOf(R.id.topRadioButton, R.id.middleRadioButton, R.id.bottomRadioButton)
            .map { again.findViewById<CompoundButton>(it).isChecked })
    }

    @Test
    fun offline_data_option_downloads_and_imports_the_servers_csv() {
        // Setting the state to NOT_EXISTS first makes the download path run regardless of what the
        // database already records.
        runBlocking { OfflineDataStateRepository.getInstance(app).setState(OfflineDataStateEnum.NOT_EXISTS) }
        val page = open()
        page.requireView().findViewById<View>(R.id.offlineData).performClick()
        idle()
        val dialog = shown<DownloadOfflineDataSettingsDialogFragment>(page)
        dialog.find<View>(R.id.downloadButton).performClick()
        // The test treats the dialog's removal from the child fragment manager as the end of the
        // download and import.
        waitFor { page.childFragmentManager.fragments.none { it is DownloadOfflineDataSettingsDialogFragment } }
        assertEquals(OfflineDataStateEnum.COMPLETED, runBlocking { OfflineDataStateRepository.getInstance(app).getState() })
        val dao = AppDatabase.getInstance(app).personDao()
        // Each server person must be loadable by phoneHash of its first contact's value and must
        // map back to its person_code. The !! requires that first contact to have a value.
        for (person in server.state.objects(server.state.persons)) {
            val phone = person.getAsJsonArray("contacts")[0].asJsonObject.str("value")!!
            assertEquals(person.str("person_code"), runBlocking { dao.load(phoneHash(phone)) }?.personCode)
        }
    }

    @Test
    fun notification_option_needs_the_caller_info_role() {
        // Removing show_caller_info from U1001's roles before the page opens means any attempt to
        // turn the option on must be refused with role_access_denied. Two taps cover either
        // starting state: if the box starts checked, the first tap clears it and the second is the
        // refused attempt.
        server.state.userByCode("U1001")!!.getAsJsonArray("roles").remove(JsonPrimitive("show_caller_info"))
        val box = open().requireView().findViewById<CompoundButton>(R.id.callInfoNotificationCheckbox)
        tap(box)
        tap(box)
        assertFalse(box.isChecked)
        assertFalse(pref.isShowingNotificationCallInfo)
        assertEquals(app.getString(R.string.role_access_denied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun incoming_call_and_sms_options_ask_for_their_permissions_first() {
        val fragment = open()
        val box = fragment.requireView().findViewById<CompoundButton>(R.id.floatingWindowIncomingCallCheckbox)
        // After one tap the option must be off in both the box and the preference. The second tap,
        // made with READ_PHONE_STATE denied, is the attempt to enable it.
        tap(box)
        assertFalse(box.isChecked || pref.isFloatingViewForIncomingCall)
        shadowOf(app).denyPermissions(READ_PHONE_STATE)
        tap(box)
        // The explanation is the last DialogFragment still showing. Its positive button leads on
        // to the permission request, and the preference stays off until a result comes back.
        val explanation = fragment.parentFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.dialog?.isShowing == true }
        explanation.find<View>(R.id.positiveButton).performClick()
        idle()
        assertFalse(pref.isFloatingViewForIncomingCall)
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        // The system's answer is simulated by calling onRequestPermissionsResult directly with the
        // fragment's own request code and a grant. That alone must turn both the preference and
        // the box on.
        fragment.onRequestPermissionsResult(
            SettingsFragment.REQUEST_CODE_RECEIVE_INCOMING_CALL_PERMISSION, arrayOf(READ_PHONE_STATE),
            intArrayOf(PackageManager.PERMISSION_GRANTED)
        )
        assertTrue(pref.isFloatingViewForIncomingCall)
        assertTrue(box.isChecked)

        // The incoming-SMS box: the system grants what the manifest declares and refuses the rest.
        shadowOf(app).denyPermissions(READ_SMS)
        val sms = fragment.requireView().findViewById<CompoundButton>(R.id.floatingWindowIncomingMessageCheckbox)
        // As with the call option, two taps guarantee one enabling attempt, which meets the denied
        // READ_SMS and opens the explanation dialog.
        tap(sms)
        tap(sms)
        fragment.parentFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.dialog?.isShowing == true }
            .find<View>(R.id.positiveButton).performClick()
        idle()
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.toSet()
        val asked = SettingsFragment.RECEIVE_SMS_PERMISSIONS
        // Grant results are built per permission in RECEIVE_SMS_PERMISSIONS, and the option must
        // end up on even when some of those entries come back DENIED.
        fragment.onRequestPermissionsResult(SettingsFragment.REQUEST_CODE_RECEIVE_SMS_PERMISSION, asked,
            asked.map { if (it in declared) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
        assertTrue(pref.isFloatingViewForIncomingMessage)
    }

    @Test
    fun change_history_lists_the_servers_entries() {
        val page = open()
        page.requireView().findViewById<View>(R.id.changeHistoryCardView).performClick()
        idle()
        val dialog = shown<HistoryDialogFragment>(page)
        // The adapter appears only once the change log has been fetched. Its versions must equal
        // the server's changeLog versions in the same order.
        waitFor { dialog.find<RecyclerView>(R.id.recyclerView).adapter != null }
        val versions = (dialog.find<RecyclerView>(R.id.recyclerView).adapter as NewChangeHistoryAdapter).data.map { it.record.version }
        assertEquals(server.state.changeLog.map { it.asJsonObject.get("version").asString }, versions)
    }

    @Test
    fun a_comment_is_sent_and_an_empty_one_is_refused() {
        val page = open()
        page.requireView().findViewById<View>(R.id.sendCommentCardView).performClick()
        idle()
        val dialog = shown<WriteCommentDialogFragment>(page)
        // Sending with the field untouched must show comment_text_is_empty and leave the server's
        // appComments empty.
        dialog.find<View>(R.id.sendButton).performClick()
        idle()
        assertEquals(app.getString(R.string.comment_text_is_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(server.state.appComments.isEmpty())

        dialog.find<EditText>(R.id.commentEditText).setText("برنامه خوبی است")
        dialog.find<View>(R.id.sendButton).performClick()
        // Success is recognised by SuccessfulCommentDialogFragment appearing. single() then
        // requires exactly one stored comment, with the typed text under message.
        waitFor { page.parentFragmentManager.fragments.any { it is SuccessfulCommentDialogFragment } }
        assertEquals("برنامه خوبی است", server.state.appComments.single()["message"])
    }

    @Test
    fun log_out_ends_the_session() {
        val page = open()
        page.requireView().findViewById<View>(R.id.logoutCardView).performClick()
        idle()
        shown<LogoutDialogFragment>(page).find<View>(R.id.okButton).performClick()
        // Logging out must end the session on both sides: locally isLogin turns false, and on the
        // server no token maps to U1001 any more.
        waitFor { !pref.isLogin }
        assertFalse(server.state.tokens.containsValue("U1001"))
        val restarted = started<MainActivity>()
        // The restarted MainActivity must next have launched SignUpActivity for a result.
        assertEquals(SignUpActivity::class.java.name, shadowOf(restarted).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun an_update_found_is_downloaded_and_none_shows_last_version() {
        val page = open()
        page.requireView().findViewById<View>(R.id.updateCardView).performClick()
        // With the server's initial app record the check shows LastVersionDialogFragment, meaning
        // no update is offered.
        waitFor { page.parentFragmentManager.fragments.any { it is LastVersionDialogFragment } }

        // After latest_version is set to 4.3 on the server, the same card must open
        // UpdateVersionDialogFragment instead.
        server.state.app.addProperty("latest_version", "4.3")
        page.requireView().findViewById<View>(R.id.updateCardView).performClick()
        idle()
        val dialog = shown<UpdateVersionDialogFragment>(page)
        // The update button is pressed only once downloadUrl is set, because the dialog fills it
        // from a background request.
        waitFor { dialog.downloadUrl != null }
        dialog.find<View>(R.id.updateButton).performClick()
        // The download counts as finished when the file at the version download path is as long as
        // versionPackage's bytes. The progress text must then show that formatted size in both
        // slots of container_volume_progress, as done and total.
        val file = java.io.File(FileUtils.getVersionDownloadFilePath(app))
        val size = versionPackage(server.state).size.toLong()
        waitFor { file.length() == size }
        val volume = TextUtils.formatFileSize(app, size)
        val progress = String.format(Locale.getDefault(), app.getString(R.string.container_volume_progress), volume, volume)
        waitFor { dialog.find<TextView>(R.id.downloadStateTextView).text.toString() == progress }
    }
}
