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
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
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
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = PreferenceManager.getInstance(app)

    @Before
    fun setUp() {
        server = StubServer.startForTests()
        signIn(server, "U1001")
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(READ_PHONE_STATE, PROCESS_OUTGOING_CALLS, READ_CALL_LOG, RECEIVE_SMS, READ_SMS, READ_CONTACTS)
    }

    @After
    fun tearDown() = server.stop()

    private fun open() = host(SettingsFragment.newInstance())

    private inline fun <reified T : Fragment> shown(page: Fragment): T =
        (page.parentFragmentManager.fragments + page.childFragmentManager.fragments).filterIsInstance<T>().last()

    private fun <T : View> DialogFragment.find(id: Int): T = dialog!!.findViewById(id)

    @Test
    fun option_boxes_change_preferences_and_survive_reopening() {
        val boxes = listOf(
            R.id.callInfoNotificationCheckbox, R.id.callInfoOnPhoneFloatingWindowCheckbox,
            R.id.floatingWindowIncomingCallCheckbox, R.id.floatingWindowOutgoingCallCheckbox,
            R.id.floatingWindowIncomingMessageCheckbox, R.id.addCountryCodeCheckbox, R.id.callInfoFloatingWindowCheckbox
        )
        val page = open().requireView()
        val before = boxes.map { page.findViewById<CompoundButton>(it).isChecked }
        boxes.forEach { tap(page.findViewById(it)) }
        tap(page.findViewById(R.id.bottomRadioButton))

        val stored = pref.run {
            listOf(isShowingNotificationCallInfo, isFloatingViewNotForOnPhoneContacts, isFloatingViewForIncomingCall,
                isFloatingViewForOutgoingCall, isFloatingViewForIncomingMessage, isAddCountryCodeInCall, isShowingFloatingViewCallInfo)
        }
        assertEquals(before.map { !it }, stored)
        assertEquals(FloatingViewPositionEnum.BOTTOM, pref.floatingViewPosition)

        val again = open().requireView()
        assertEquals(stored, boxes.map { again.findViewById<CompoundButton>(it).isChecked })
        assertEquals(listOf(false, false, true), listOf(R.id.topRadioButton, R.id.middleRadioButton, R.id.bottomRadioButton)
            .map { again.findViewById<CompoundButton>(it).isChecked })
    }

    @Test
    fun offline_data_option_downloads_and_imports_the_servers_csv() {
        runBlocking { OfflineDataStateRepository.getInstance(app).setState(OfflineDataStateEnum.NOT_EXISTS) }
        val page = open()
        page.requireView().findViewById<View>(R.id.offlineData).performClick()
        idle()
        val dialog = shown<DownloadOfflineDataSettingsDialogFragment>(page)
        dialog.find<View>(R.id.downloadButton).performClick()
        waitFor { page.childFragmentManager.fragments.none { it is DownloadOfflineDataSettingsDialogFragment } }
        assertEquals(OfflineDataStateEnum.COMPLETED, runBlocking { OfflineDataStateRepository.getInstance(app).getState() })
        val dao = AppDatabase.getInstance(app).personDao()
        for (person in server.state.objects(server.state.persons)) {
            val phone = person.getAsJsonArray("contacts")[0].asJsonObject.str("value")!!
            assertEquals(person.str("person_code"), runBlocking { dao.load(phoneHash(phone)) }.personCode)
        }
    }
}
