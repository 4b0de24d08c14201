/*
 * Robolectric tests of MainActivity's startup against the stub server. Each test puts a token for
 * U1001 into preferences, adjusts the server's state, starts the activity as the launcher does,
 * and polls with settle until Home or a dialog shows. setUp resets preferences, the download
 * dialog's working flag and the stored offline-data state, since these are kept outside the test
 * instance. tearDown destroys the activity before stopping the server. The cases cover landing on
 * Home, the update dialog, the settings badge, recovery after the server was down, and downloading
 * and importing offline data.
 */
package ir.nordetor.application.view.main

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import ir.nordetor.application.R
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.OfflineDataStateRepository
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.component.MyBottomNavigationView
import ir.nordetor.application.view.component.viewpager.NonSwipeableViewPager
import ir.nordetor.application.view.home.HomeFragment
import ir.nordetor.application.view.main.offlinedata.DownloadOfflineDataDialogFragment
import ir.nordetor.application.view.settings.dialog.UpdateVersionDialogFragment
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import stubs.server.StubServer
import stubs.server.phoneHash
import stubs.server.str

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A lateinit var because the server-down test replaces it with one restarted on the same port.
     */
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = PreferenceManager.getInstance(app)

    @Before
    fun setUp() {
        server = StubServer.startForTests()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS)
        pref.clear()
        DownloadOfflineDataDialogFragment.setWorking(false)
        runBlocking { OfflineDataStateRepository.getInstance(app).setState(OfflineDataStateEnum.NOT_EXISTS) }
    }

    @After
    fun tearDown() {
        closeMainPage()
        server.stop()
    }

    private fun signIn(offlineDataValid: Boolean = true) {
        // newToken registers a token for U1001 with the stub server, so requests that carry it are
        // accepted.
        pref.accessToken = server.state.newToken("U1001")
        pref.userCode = "U1001"
        pref.isOfflineDataValid = offlineDataValid
    }

    /**
     * Each round advances the main looper's clock by 100 ms, so posted delays elapse, then sleeps
     * 20 ms of real time for background work. Up to 400 rounds run before it throws.
     */
    private fun settle(until: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(20)
        }
        throw AssertionError("did not settle")
    }

    /**
     * Only dialogs that are actually showing count; a dismissed or not-yet-shown dialog fragment
     * gives null.
     */
    private inline fun <reified T : DialogFragment> FragmentActivity.dialog(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.dialog?.isShowing == true }

    private fun FragmentActivity.onHome() =
        findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter?.count == 5 &&
            findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem == MainActivity.HOME_PAGE

    @Test
    fun signedInUserLandsOnHomeWithFivePages() {
        signIn()
        val activity = startMain()
        settle { activity.onHome() }
        val menu = activity.findViewById<MyBottomNavigationView>(R.id.bottomNavigationView).menu
        // The menu items carry ids 0 to 4 in order. That is why selectedItemId can be compared
        // with HOME_PAGE and set to a page index.
        assertEquals((0..4).toList(), (0 until menu.size()).map { menu.getItem(it).itemId })
        assertEquals(MainActivity.HOME_PAGE, activity.findViewById<MyBottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
        // After Settings and back, with frames drawn so the pager's scroll ends, Home still shows its five tabs.
        val tabs = activity.page<HomeFragment>().requireView().findViewById<TabLayout>(R.id.tablyoutOrder)
        settle { tabs.tabCount == 5 }
        val decor = activity.window.decorView
        // An offscreen bitmap the size of the window, so decor.draw runs the whole view tree.
        val frame = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
        for (page in listOf(0, MainActivity.HOME_PAGE)) {
            activity.findViewById<MyBottomNavigationView>(R.id.bottomNavigationView).selectedItemId = page
            var frames = 0
            // ++frames > 20 is false for 20 rounds and true on the 21st, so each page gets 21
            // draws while the looper advances.
            settle { decor.draw(frame); ++frames > 20 }
        }
        assertEquals(5, activity.page<HomeFragment>().requireView().findViewById<TabLayout>(R.id.tablyoutOrder).tabCount)
    }

    @Test
    fun forbiddenCheckLoginShowsUpdateDialog() {
        signIn()
        // With the minimum raised to 4.3, the test expects the login check to refuse, showing the
        // update dialog with its button enabled instead of Home.
        server.state.app.addProperty("min_version", "4.3")
        server.state.app.addProperty("latest_version", "4.3")
        val activity = startMain()
        settle { activity.dialog<UpdateVersionDialogFragment>()?.let { it.rootView.findViewById<MaterialButton>(R.id.updateButton).isEnabled } == true }
        assertTrue(!activity.onHome())
    }

    @Test
    fun newerVersionBadgesTheSettingsItemOnly() {
        signIn()
        server.state.app.addProperty("latest_version", "4.3")
        // Makes Settings.canDrawOverlays report true during this startup.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = startMain()
        settle { activity.onHome() && activity.showBadge }
        // The navigation view's first child holds one view per item. Only item 0 may get a
        // background on its icon, which is the badge.
        val items = activity.findViewById<MyBottomNavigationView>(R.id.bottomNavigationView).getChildAt(0) as ViewGroup
        val icons = (0 until items.childCount).map { items.getChildAt(it).findViewById<ImageView>(R.id.navigation_bar_item_icon_view) }
        assertTrue(icons[0].background != null)
        assertEquals(listOf(null, null, null, null), icons.drop(1).map { it.background })
    }

    @Test
    fun serverDownShowsServerErrorAndRetryGoesOn() {
        signIn()
        // The port is cut from the URL's tail: a URL ending in :5050/ loses its slash and gives
        // 5050. The restarted server can then answer at the address the app already uses.
        val port = server.url.substringAfterLast(':').trim('/').toInt()
        server.stop()
        val activity = startMain()
        settle { activity.dialog<ServerErrorDialogFragment>() != null }
        // Reassigned so tearDown stops the new server.
        server = StubServer().start(port)
        activity.dialog<ServerErrorDialogFragment>()!!.rootView.findViewById<MaterialButton>(R.id.retryButton).performClick()
        settle { activity.onHome() }
    }

    @Test
    fun invalidOfflineDataIsDownloadedAndImported() {
        signIn(offlineDataValid = false)
        val activity = startMain()
        settle { activity.dialog<DownloadOfflineDataDialogFragment>() != null }
        var rounds = 0
        // Since settle checks after every round, ++rounds > 20 holds only on the 21st round,
        // giving the dialog fixed extra looper time before the tap.
        settle { ++rounds > 20 }
        activity.dialog<DownloadOfflineDataDialogFragment>()!!.rootView.findViewById<MaterialButton>(R.id.downloadButton).performClick()
        settle { pref.isOfflineDataValid == true }
        assertEquals(OfflineDataStateEnum.COMPLETED, runBlocking { OfflineDataStateRepository.getInstance(app).getState() })
        val dao = AppDatabase.getInstance(app).personDao()
        for (person in server.state.objects(server.state.persons)) {
            val phone = person.getAsJsonArray("contacts")[0].asJsonObject.str("value")!!
            // Each server person's first contact value is hashed with phoneHash, the key the DAO
            // loads by, and must map back to that person's code.
            assertEquals(person.str("person_code"), runBlocking { dao.load(phoneHash(phone)) }?.personCode)
        }
    }
}
