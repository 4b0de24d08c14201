/*
 * Robolectric tests that fill stub call-log and SMS content providers, seed the person table from
 * the stub server's offline CSV, then open LogActivity the way a user does: sign in, tap Home's
 * call icon, and build the activity from the intent MainActivity started. Each test reads the
 * AllLogsAdapter's items as person codes and polls with waitFor, because the list loads
 * asynchronously. setUp must run before fillPhone, since the providers are registered there. stop
 * unregisters the EventBus-registered fragments of each opened MainActivity, then calls
 * closeMainPage and stops the server, so no page outlives its test.
 */
package ir.nordetor.application.view.log

import android.Manifest
import android.content.ContentValues
import android.provider.CallLog
import android.provider.Telephony
import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.person.PersonEntity
import ir.nordetor.application.view.home.HomeFragment
import ir.nordetor.application.view.log.alllogs.adapter.AllLogsAdapter
import ir.nordetor.application.view.log.selectlog.adapter.SelectLogsAdapter
import ir.nordetor.application.view.main.MainActivity
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.profile.ProfileActivity
import ir.nordetor.application.view.settings.tap
import ir.nordetor.application.view.settings.waitFor
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.device.CallLogProvider
import stubs.device.SmsProvider
import stubs.server.StubServer
import stubs.server.offlineDataCsv

/** The call and SMS log of known people, opened from Home's logs button. */
@RunWith(RobolectricTestRunner::class)
class LogActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own stub server, and stop()
     * shuts it down.
     */
    private val server = StubServer.startForTests()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A fixed base timestamp in milliseconds. fillPhone adds 60_000 and 120_000, which puts the
     * SMS one minute and the unknown call two minutes after the first call.
     */
    private val t = 1_700_000_000_000L

    @Before
    fun setUp() {
        // Registering the stub providers under the real authorities makes the
        // contentResolver.insert calls in call() and sms() reach them.
        Robolectric.setupContentProvider(CallLogProvider::class.java, CallLog.AUTHORITY)
        Robolectric.setupContentProvider(SmsProvider::class.java, "sms")
        // A fresh database (the singleton outlives a test), PersonDao filled as the offline import
        // fills it from the server's CSV.
        AppDatabase.destroyInstance()
        // Each CSV line is split on commas. Field 2 holds two values joined by the dashed
        // separator, and these become the last two constructor arguments; fields 3, 4, 0 and 1
        // fill the others in that order. Blank lines, such as a trailing newline, are dropped
        // first, because they would have no field 2.
        val persons = offlineDataCsv(server.state).lines().filter { it.isNotBlank() }.map { it.split(",") }
            .map { f -> f[2].split("    -    ").let { PersonEntity(null, f[3], f[4], f[0], f[1], it[0], it[1]) } }
        // runBlocking waits for the suspending insert, so the persons exist before any test opens
        // the screen.
        runBlocking { AppDatabase.getInstance(app).personDao().insertAll(persons) }
    }

    /**
     * Each MainActivity opened by logsController is collected here so stop() can reach its
     * fragments. It gains one entry per openLogs call, so the reopening test leaves two.
     */
    private val opened = mutableListOf<MainActivity>()

    /** Home's pages opened here stay alive: unregister them from EventBus as their onDestroy would. */
    @After
    fun stop() {
        // A recursive walk that returns each fragment plus, when it is added, the fragments of its
        // child manager, so pages nested inside Home are found too.
        fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + if (it.isAdded) it.childFragmentManager.all() else emptyList() }
        // Only fragments still registered with EventBus are unregistered.
        opened.flatMap { it.supportFragmentManager.all() }.filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) }
        closeMainPage()
        server.stop()
    }

    /**
     * Inserts an incoming call through the resolver, using the CallLog column names written as
     * literals.
     */
    private fun call(number: String, date: Long) = app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
        put("number", number); put("date", date); put("type", CallLog.Calls.INCOMING_TYPE)
    })

    /**
     * Inserts a received inbox SMS through the resolver.
     */
    private fun sms(address: String, date: Long) = app.contentResolver.insert(Telephony.Sms.CONTENT_URI, ContentValues().apply {
        put("address", address); put("date", date); put("type", Telephony.Sms.MESSAGE_TYPE_INBOX)
    })

    /** P1001 called (call id 1), P1002 sent an SMS later (SMS id 1), then an unknown number called. */
    private fun fillPhone() {
        call("09121234567", t)
        // The SMS address carries the country prefix while the calls use a leading zero, so the
        // screen must match the prefixed form to show P1002.
        sms("+989351112233", t + 60_000)
        call("09120000000", t + 120_000)
    }

    private fun openLogs(): LogActivity = logsController().get()

    private fun logsController(): ActivityController<LogActivity> {
        // Signs U1001 in, selects bottom navigation item 4 and waits for the pager to reach it.
        // The activity is recorded in opened for cleanup.
        val main = openMainPage(server, 4).also { opened += it }
        // Permissions are granted before the click, because the tap on Home's call icon is what
        // starts LogActivity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.PROCESS_OUTGOING_CALLS)
        main.page<HomeFragment>().requireView()
            .findViewById<View>(R.id.callImageView).performClick()
        // The intent MainActivity recorded as started is replayed through a controller; setup()
        // drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(LogActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    private fun LogActivity.list() = findViewById<RecyclerView>(R.id.recyclerView_allLog)

    /**
     * Maps the adapter's current items to person codes, the form every assertion compares against.
     */
    private fun LogActivity.codes() = (list().adapter as AllLogsAdapter).getItems().map { it.personEntity.personCode }

    @Test
    fun showsKnownPeopleOnlyNewestFirst() {
        fillPhone()
        val logs = openLogs()
        // Waits for both rows before asserting, so the order check doesn't race the load.
        waitFor { logs.codes().size == 2 }
        assertEquals(listOf("P1002", "P1001"), logs.codes())
    }

    @Test
    fun deletedLogStaysHiddenAfterReopening() {
        fillPhone()
        val logs = openLogs()
        waitFor { logs.codes().size == 2 }
        // The first tap on the delete icon shows the selection list. The second tap, after a row
        // is checked, deletes the checked rows.
        logs.findViewById<View>(R.id.deleteImageView).performClick()
        val select = logs.findViewById<RecyclerView>(R.id.recyclerView_selectLog)
        // findViewHolderForAdapterPosition returns null until layout has bound the row, so the
        // wait covers the bound holder as well as the count.
        waitFor { select.adapter!!.itemCount == 2 && select.findViewHolderForAdapterPosition(1) != null }
        // Position 1 is the older entry, P1001, as the assertion on getSelectedIds confirms.
        tap(select.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CompoundButton>(R.id.checkbox))
        assertEquals(listOf("P1001"), (select.adapter as SelectLogsAdapter).getSelectedIds().map { it.personEntity.personCode })
        logs.findViewById<View>(R.id.deleteImageView).performClick()
        waitFor { logs.codes() == listOf("P1002") }
        // Reopening builds a fresh MainActivity and LogActivity, so seeing only P1002 here shows
        // the deletion was stored and not just held by the first screen.
        val again = openLogs()
        waitFor { again.codes().isNotEmpty() }
        assertEquals(listOf("P1002"), again.codes())
    }

    @Test
    fun recreatedScreenStillOpensTheDeleteSelection() {
        fillPhone()
        // The controller is kept so recreate() can run on the same activity.
        val controller = logsController()
        waitFor { controller.get().codes().size == 2 }
        // recreate() destroys and rebuilds the activity, as a configuration change does;
        // afterwards the delete click must still fill the selection list with both rows.
        val logs = controller.recreate().get()
        waitFor { logs.codes().size == 2 }
        logs.findViewById<View>(R.id.deleteImageView).performClick()
        val select = logs.findViewById<RecyclerView>(R.id.recyclerView_selectLog)
        waitFor { select.adapter?.itemCount == 2 }
    }

    @Test
    fun rowOpensThePersonsProfile() {
        fillPhone()
        val logs = openLogs()
        waitFor { logs.list().findViewHolderForAdapterPosition(0) != null }
        // Position 0 holds the newest entry, P1002, so its profile is the one expected.
        logs.list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity can consume it
        // next.
        waitFor { shadowOf(logs).peekNextStartedActivity() != null }
        val intent = shadowOf(logs).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, intent.component!!.className)
        assertEquals("P1002", intent.getStringExtra("personCode"))
    }

    @Test
    fun noKnownEntryGivesTheEmptyStatus() {
        // Only the unknown number is logged, so no seeded person matches it.
        call("09120000000", t)
        val logs = openLogs()
        waitFor { ShadowToast.getTextOfLatestToast() == "یافت نشد" }
        // Once the not-found toast shows, the progress bar must be hidden.
        assertEquals(View.INVISIBLE, logs.findViewById<View>(R.id.alllogsProgressBar).visibility)
    }
}
