/*
 * Robolectric tests of what the offline-data download dialog does after its download button is
 * tapped: on a server error, on a cancel midway, and when the dialog is closed while the file is
 * still arriving. setUp signs U1001 in with offline data marked invalid, and resets the dialog's
 * working flag and the stored state to NOT_EXISTS, so MainActivity shows the dialog at start.
 * slowFileServer points the file link at a local HTTP server that stalls after half the zip until
 * a latch opens. This gives each test a moment mid-download at which to act.
 */
package ir.nordetor.application.view.main.offlinedata

import android.Manifest
import android.view.View
import com.google.android.material.button.MaterialButton
import com.sun.net.httpserver.HttpServer
import ir.nordetor.application.R
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.OfflineDataStateRepository
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.FileUtils
import ir.nordetor.application.view.main.MainActivity
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.startMain
import ir.nordetor.application.view.profile.waitFor
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.phoneHash

/**
 * The offline-data dialog as MainActivity shows it at startup for a signed-in user whose offline
 * data is not valid (download and import: MainActivityTest and SettingsTest).
 */
@RunWith(RobolectricTestRunner::class)
class DownloadOfflineDataDialogFragmentTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Reads the repository on each access, so every assertion sees the current stored state.
     */
    private val state get() = runBlocking { OfflineDataStateRepository.getInstance(app).getState() }

    @Before
    fun setUp() {
        server = StubServer.startForTests()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS)
        // setWorking is called on the class, so the flag would otherwise carry over from an
        // earlier test.
        DownloadOfflineDataDialogFragment.setWorking(false)
        runBlocking { OfflineDataStateRepository.getInstance(app).setState(OfflineDataStateEnum.NOT_EXISTS) }
        PreferenceManager.getInstance(app).apply {
            clear()
            accessToken = server.state.newToken("U1001")
            userCode = "U1001"
            isOfflineDataValid = false
        }
    }

    @After
    fun tearDown() {
        closeMainPage()
        server.stop()
    }

    /** The launcher starts MainActivity; its startup dialog shows, then [first] runs and download is tapped. */
    private fun startDownload(first: () -> Unit = {}): View {
        val activity = startMain()
        // A lambda, because the fragment may not exist yet; each call queries the manager again.
        val dialog = { activity.supportFragmentManager.fragments.filterIsInstance<DownloadOfflineDataDialogFragment>().firstOrNull() }
        waitFor { dialog()?.dialog?.isShowing == true }
        var rounds = 0
        // Counts calls, so the wait ends on the 21st check and gives the dialog extra time before
        // the tap.
        waitFor { ++rounds > 20 }
        val view = dialog()!!.rootView
        // first runs once the dialog shows but before the tap, so its server changes affect the
        // download request.
        first()
        view.findViewById<MaterialButton>(R.id.downloadButton).performClick()
        return view
    }

    @Test
    fun serverErrorShowsItsMessageAndTheCloseAppButton() {
        // Clearing all tokens makes the stub server reject U1001's token, so the download request
        // fails and its message is toasted.
        val view = startDownload { server.state.tokens.clear() }
        val cancel = view.findViewById<MaterialButton>(R.id.cancelButton)
        waitFor { ShadowToast.getTextOfLatestToast() == "دسترسی غیرمجاز" }
        assertEquals(app.getString(R.string.action_close_app), cancel.text.toString())
        // After the error the download can be retried: the download button stays enabled and
        // cancel is not selected.
        assertTrue(!cancel.isSelected && view.findViewById<MaterialButton>(R.id.downloadButton).isEnabled)
        assertEquals(OfflineDataStateEnum.NOT_EXISTS, state)
    }

    /** The file's link points at a server that sends half the zip, then the rest once [release] opens. */
    private fun slowFileServer(release: CountDownLatch): HttpServer {
        // The zip is fetched once from the stub server, so the slow server sends the same bytes.
        val zip = URL(server.url + "v1/Apps/OfflineData/File.zip").readBytes()
        // Port 0 lets the system choose a free port, which slow.address.port reports afterwards.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                exchange.sendResponseHeaders(200, zip.size.toLong())
                exchange.responseBody.apply { write(zip, 0, zip.size / 2); flush() }
                // Blocks the handler for up to 10 seconds; countDown in the test releases it
                // sooner.
                release.await(10, TimeUnit.SECONDS)
                // The write is wrapped in runCatching because the client may already have closed
                // the connection after a cancel. use closes the body either way.
                runCatching { exchange.responseBody.use { it.write(zip, zip.size / 2, zip.size - zip.size / 2) } }
            }
            start()
        }
        server.state.baseUrl = "http://127.0.0.1:${slow.address.port}/"
        return slow
    }

    @Test
    fun cancelMidwayLeavesNoFileAndNoData() {
        val cancelled = CountDownLatch(1)
        val slow = slowFileServer(cancelled)
        val view = startDownload()
        // The partial download is written to the final path plus .tmp; a non-zero length shows the
        // first half has arrived.
        val part = File(FileUtils.getDownloadFilePath(app) + ".tmp")
        waitFor { part.length() > 0 }
        view.findViewById<View>(R.id.cancelDownloadImageButton).performClick()
        // Cancel comes before the latch opens, so the stalled server only tries to finish after
        // the cancel.
        cancelled.countDown()
        waitFor { !part.exists() }
        slow.stop(0)
        // After the cancel neither file exists, the state is still NOT_EXISTS, and the button
        // reads download again.
        assertFalse(File(FileUtils.getDownloadFilePath(app)).exists())
        assertEquals(OfflineDataStateEnum.NOT_EXISTS, state)
        assertEquals(app.getString(R.string.action_download), view.findViewById<MaterialButton>(R.id.downloadButton).text.toString())
    }

    @Test
    fun doneInBackgroundIsStillImported() {
        val release = CountDownLatch(1)
        val slow = slowFileServer(release)
        val view = startDownload()
        waitFor { File(FileUtils.getDownloadFilePath(app) + ".tmp").length() > 0 }
        // cancelButton only closes the dialog; the download still completes and is imported, as
        // the state reaching COMPLETED shows.
        view.findViewById<View>(R.id.cancelButton).performClick()
        release.countDown()
        waitFor { state == OfflineDataStateEnum.COMPLETED }
        slow.stop(0)
        // The imported data must hold P1001 under the hash of its phone.
        val person = runBlocking { AppDatabase.getInstance(app).personDao().load(phoneHash("09121234567")) }
        assertEquals("P1001", person?.personCode)
    }
}
