package ir.nordetor.application.view.settings

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.changehistory.HistoryDialogFragment
import ir.nordetor.application.view.changehistory.NewChangeHistoryAdapter
import ir.nordetor.application.view.settings.dialog.LogoutDialogFragment
import ir.nordetor.application.view.settings.dialog.SuccessfulCommentDialogFragment
import ir.nordetor.application.view.settings.dialog.WriteCommentDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** The settings page's dialogs, shown as the page shows them (the page waits for the offline-data dialog). */
@RunWith(RobolectricTestRunner::class)
class SettingsDialogsTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.startForTests()
        signIn(server, "U1001")
    }

    @After
    fun tearDown() = server.stop()

    private fun <T : DialogFragment> show(dialog: T): T {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        dialog.show(activity.supportFragmentManager, null)
        idle()
        return dialog
    }

    private fun <T : View> DialogFragment.find(id: Int): T = dialog!!.findViewById(id)

    @Test
    fun change_history_lists_the_servers_entries() {
        val dialog = show(HistoryDialogFragment.newInstance())
        waitFor { dialog.find<RecyclerView>(R.id.recyclerView).adapter != null }
        val versions = (dialog.find<RecyclerView>(R.id.recyclerView).adapter as NewChangeHistoryAdapter).data.map { it.record.version }
        assertEquals(server.state.changeLog.map { it.asJsonObject.get("version").asString }, versions)
    }

    @Test
    fun a_comment_is_sent_and_an_empty_one_is_refused() {
        val dialog = show(WriteCommentDialogFragment.newInstance())
        val manager = dialog.parentFragmentManager
        dialog.find<View>(R.id.sendButton).performClick()
        idle()
        assertEquals(app.getString(R.string.comment_text_is_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(server.state.appComments.isEmpty())

        dialog.find<EditText>(R.id.commentEditText).setText("برنامه خوبی است")
        dialog.find<View>(R.id.sendButton).performClick()
        waitFor { manager.fragments.any { it is SuccessfulCommentDialogFragment } }
        assertEquals("برنامه خوبی است", server.state.appComments.single()["message"])
    }

    @Test
    fun log_out_ends_the_session() {
        val pref = PreferenceManager.getInstance(app)
        show(LogoutDialogFragment.newInstance()).find<View>(R.id.okButton).performClick()
        waitFor { !pref.isLogin }
        assertFalse(server.state.tokens.containsValue("U1001"))
    }
}
