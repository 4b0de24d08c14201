/*
 * Tests the phone-state receiver end to end against StubServer. Each test signs in, loads the
 * stub's offline people into the person table, allows overlays, then sends ringing, idle,
 * outgoing-call or SMS broadcasts. Results are read from the views added to the shadow window
 * manager and from the shadow notification manager. Because showing is asynchronous, await polls
 * with real sleeps and main-looper idles for up to a minute, while settle gives a short fixed wait
 * for cases where nothing should appear.
 */
package ir.nordetor.application.logic.receiver

import android.Manifest
import android.app.Notification
import android.content.Intent
import android.provider.Telephony
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import ir.nordetor.application.R
import ir.nordetor.application.logic.notification.NotificationIntentService
import ir.nordetor.application.logic.notification.NotificationManager
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.OfflineDataStateRepository
import ir.nordetor.application.model.db.person.PersonEntity
import ir.nordetor.application.model.pref.FloatingViewPositionEnum
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.profile.ProfileActivity
import ir.nordetor.application.view.settings.idle
import ir.nordetor.application.view.settings.signIn
import ir.nordetor.application.view.settings.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubs.server.StubServer
import stubs.server.offlineDataCsv

@RunWith(RobolectricTestRunner::class)
class PhoneStateBroadcastReceiverTest {
    private lateinit var server: StubServer
    /**
     * The getters re-read the application and its services on each access, so every test sees its
     * own Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = PreferenceManager.getInstance(app)
    /**
     * Views added to the window manager, which is where the floating view appears.
     */
    private val windowViews get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
    private val notifications get() = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications

    /** Signed in, the offline data imported as the import does (one row per CSV line), the overlay allowed. */
    @Before
    fun setUp() {
        server = StubServer.startForTests()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG)
        signIn(server, "U1001")
        NotificationManager.destroyInstance()
        // The receiver keeps one FloatViewManager per process, built on the first test's application.
        PhoneStateBroadcastReceiver::class.java.getDeclaredField("floatViewManager").apply { isAccessible = true }.set(null, null)
        pref.floatingViewPosition = FloatingViewPositionEnum.TOP
        // Without overlay permission, no floating view could be added.
        ShadowSettings.setCanDrawOverlays(true)
        runBlocking {
            val dao = AppDatabase.getInstance(app).personDao()
            // Each non-blank CSV line is split on commas; columns 0, 1, 3 and 4 go straight into
            // PersonEntity, and column 2 is split into two region parts.
            for (d in offlineDataCsv(server.state).lines().filter { it.isNotBlank() }.map { it.split(",") }) {
                val region = d[2].split("    -    ")
                dao.insert(PersonEntity(null, d[3], d[4], d[0], d[1], region[0], region[1]))
            }
            // Set only after every row has been inserted.
            OfflineDataStateRepository.getInstance(app).setState(OfflineDataStateEnum.COMPLETED)
        }
    }

    @After
    fun tearDown() = server.stop()

    private fun ring(number: String) = app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
        .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))

    /**
     * Null while no window view exists or when the last one has no name view.
     */
    private fun shownName() = windowViews.lastOrNull()?.findViewById<TextView>(R.id.nameTextView)?.text?.toString()

    /** Lets the receiver's background work end, then runs the main looper a little longer. */
    private fun settle() = repeat(15) { Thread.sleep(40); idle() }

    /** The notification waits for the avatar load to fail (its host is unknown here), which can take a while;
     *  tests wait for it, so it is not posted during the next test. */
    private fun await(condition: () -> Boolean) {
        // Allows sixty seconds of real time; check throws IllegalStateException once it runs out.
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) { check(System.currentTimeMillis() < end) { "timed out" }; Thread.sleep(40); idle() }
    }

    @Test
    fun ringingKnownNumberShowsFloatViewAndNotification() {
        // The international form with spaces must resolve to the same person as the 09 form rung
        // later in this test.
        ring("+98 912 123 4567")
        await { shownName() == "علی رضایی" && notifications.isNotEmpty() }
        // TOP comes from the position set in setUp.
        assertEquals(Gravity.TOP, (windowViews.last().layoutParams as WindowManager.LayoutParams).gravity)
        assertEquals("علی رضایی", notifications[0].extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notifications[0].extras.getString(Notification.EXTRA_TEXT)!!.endsWith("دریافت تماس"))
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
        settle()
        // The idle broadcast must remove the floating view.
        assertTrue(windowViews.isEmpty())
        pref.floatingViewPosition = FloatingViewPositionEnum.CENTER
        // The first call's notification stays, so it is cleared to wait for the second one's.
        app.getSystemService(android.app.NotificationManager::class.java).cancelAll()
        ring("09121234567")
        await { shownName() == "علی رضایی" && notifications.isNotEmpty() }
        // The second view uses CENTER, so a position change takes effect on the next call.
        assertEquals(Gravity.CENTER, (windowViews.last().layoutParams as WindowManager.LayoutParams).gravity)
    }

    @Test
    fun unknownNumberShowsNothing() {
        // A number absent from the stub data shows neither a view nor a notification.
        ring("09000000000")
        settle()
        assertTrue(windowViews.isEmpty() && notifications.isEmpty())
    }

    @Test
    fun optionsOffShowNothing() {
        pref.isShowingFloatingViewCallInfo = false
        pref.isShowingNotificationCallInfo = false
        ring("09121234567")
        settle()
        assertTrue(windowViews.isEmpty() && notifications.isEmpty())
    }

    @Test
    fun tappingNotificationOpensPersonProfile() {
        // The stub maps this number to person code P1002, which is checked below.
        ring("09351112233")
        await { notifications.isNotEmpty() }
        // Sending the content intent only records a service start, since Robolectric does not run
        // it; the test therefore builds and starts NotificationIntentService with that intent
        // itself.
        notifications[0].contentIntent.send()
        val service = shadowOf(app).nextStartedService
        Robolectric.buildService(NotificationIntentService::class.java, service).create().startCommand(0, 1)
        var started: Intent? = null
        // Polled, because the activity start need not happen within startCommand.
        waitFor { started = shadowOf(app).nextStartedActivity; started != null }
        assertEquals(ProfileActivity::class.java.name, started!!.component!!.className)
        assertEquals("P1002", started!!.getStringExtra("personCode"))
    }

    @Test
    fun outgoingCallShowsWhileItsOptionIsOn() {
        // The same number is sent twice: with the option off nothing shows, and with it on both
        // the view and the notification appear.
        pref.isFloatingViewForOutgoingCall = false
        app.sendBroadcast(Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "09121234567"))
        settle()
        assertTrue(windowViews.isEmpty() && notifications.isEmpty())
        pref.isFloatingViewForOutgoingCall = true
        app.sendBroadcast(Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "09121234567"))
        await { shownName() == "علی رضایی" && notifications.isNotEmpty() }
        // The notification text ends differently for outgoing calls than for ringing.
        assertTrue(notifications[0].extras.getString(Notification.EXTRA_TEXT)!!.endsWith("برقراری تماس"))
    }

    @Test
    fun incomingSmsShowsWhileItsOptionIsOn() {
        // Same pattern as the outgoing-call test, driven by an SMS from a second stub person.
        pref.isFloatingViewForIncomingMessage = false
        sms("+989131231234")
        settle()
        assertTrue(windowViews.isEmpty() && notifications.isEmpty())
        pref.isFloatingViewForIncomingMessage = true
        sms("+989131231234")
        await { shownName() == "محمد کریمی" && notifications.isNotEmpty() }
    }

    /** An SMS_RECEIVED broadcast as the radio sends it: one empty 3GPP SMS-DELIVER pdu from number. */
    private fun sms(number: String) {
        // Odd digit counts are padded with F so the digits split into pairs: 11 digits become 12.
        val digits = number.trimStart('+').let { if (it.length % 2 == 1) it + "F" else it }
        // Each pair is swapped and read as one hex byte: "98" becomes 0x89, and "1F" becomes 0xF1.
        val address = digits.chunked(2).map { "${it[1]}${it[0]}".toInt(16).toByte() }
        // The length byte counts real digits only, so a padding F is left out: 12 for
        // "+989131231234".
        val pdu = byteArrayOf(0, 4, (digits.trimEnd('F').length).toByte(), 0x91.toByte()) + address +
            byteArrayOf(0, 0, 0x52, 0x21, 0x61, 0x21, 0x03, 0, 0, 0)
        app.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp"))
    }
}
