/*
 * A single Robolectric test checks how Home reacts when the network is lost while Home is showing.
 * Home is opened through openMainPage on page 4 against a StubServer. ShadowConnectivityManager
 * then clears the active network info and calls onLost on every registered callback. The test
 * waits until Home's child fragment manager holds a NoConnectionDialogFragment whose dialog is
 * showing.
 */
package ir.nordetor.application.view.no_connection

import android.net.ConnectivityManager
import ir.nordetor.application.view.home.HomeFragment
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.settings.waitFor
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class NoConnectionTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() { server = StubServer.startForTests() }

    @After
    fun tearDown() {
        closeMainPage()
        server.stop()
    }

    @Test
    fun losingTheNetworkOnHomeShowsNoConnectionDialog() {
        val home = openMainPage(server, 4).page<HomeFragment>()
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The network is read before the info is cleared, so the callbacks can be told which
        // network was lost.
        val network = manager.activeNetwork!!
        shadowOf(manager).setActiveNetworkInfo(null)
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        waitFor { home.childFragmentManager.fragments.any { it is NoConnectionDialogFragment && it.dialog?.isShowing == true } }
    }
}
