package ir.nordetor.application.view.main.offlinedata

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.OfflineDataStateRepository
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.pref.PreferenceManager
import java.time.Duration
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
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.phoneHash
import stubs.server.str

/**
 * The startup's offline-data dialog, shown as MainActivity shows it (newInstance, registerCallback).
 */
@RunWith(RobolectricTestRunner::class)
class DownloadOfflineDataDialogFragmentTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = PreferenceManager.getInstance(app)

    @Before
    fun setUp() {
        server = StubServer.startForTests()
        pref.clear()
        pref.accessToken = server.state.newToken("U1001")
        pref.userCode = "U1001"
        DownloadOfflineDataDialogFragment.setWorking(false)
        runBlocking { OfflineDataStateRepository.getInstance(app).setState(OfflineDataStateEnum.NOT_EXISTS) }
    }

    @After
    fun tearDown() = server.stop()

    private fun settle(until: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(20)
        }
        throw AssertionError("did not settle")
    }

    private fun show(): Pair<DownloadOfflineDataDialogFragment, BooleanArray> {
        val told = BooleanArray(1)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = DownloadOfflineDataDialogFragment.newInstance().registerCallback(object :
            IDownloadOfflineDataDialogFragmentCallback {
            override fun onOfflineDataImportedSuccessfully() {
                told[0] = true
            }
        })
        dialog.show(activity.supportFragmentManager)
        var rounds = 0
        settle { ++rounds > 20 }
        return dialog to told
    }

    @Test
    fun downloadsAndImportsTheServersPersons() {
        val (dialog, told) = show()
        dialog.rootView.findViewById<MaterialButton>(R.id.downloadButton).performClick()
        settle { told[0] }
        assertEquals(true, pref.isOfflineDataValid)
        assertEquals(OfflineDataStateEnum.COMPLETED, runBlocking { OfflineDataStateRepository.getInstance(app).getState() })
        val dao = AppDatabase.getInstance(app).personDao()
        for (person in server.state.objects(server.state.persons)) {
            val phone = person.getAsJsonArray("contacts")[0].asJsonObject.str("value")!!
            assertEquals(person.str("person_code"), runBlocking { dao.load(phoneHash(phone)) }.personCode)
        }
    }

    @Test
    fun serverErrorShowsItsMessageAndTheCloseAppButton() {
        pref.accessToken = "unknown"
        val (dialog, _) = show()
        dialog.rootView.findViewById<MaterialButton>(R.id.downloadButton).performClick()
        val cancel = dialog.rootView.findViewById<MaterialButton>(R.id.cancelButton)
        settle { ShadowToast.getTextOfLatestToast() == "دسترسی غیرمجاز" }
        assertEquals(app.getString(R.string.action_close_app), cancel.text.toString())
        assertTrue(!cancel.isSelected && dialog.rootView.findViewById<MaterialButton>(R.id.downloadButton).isEnabled)
        assertEquals(OfflineDataStateEnum.NOT_EXISTS, runBlocking { OfflineDataStateRepository.getInstance(app).getState() })
    }
}
