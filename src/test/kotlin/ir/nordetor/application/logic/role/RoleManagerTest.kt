/*
 * Signs in through WebServiceManager with the code StubServer issued and stores the session in
 * preferences. It then checks that RoleManager.initialize loads the roles of that user.
 */
package ir.nordetor.application.logic.role

import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class RoleManagerTest {

    @Test
    fun roles_come_from_the_server_for_the_signed_in_user() = runBlocking {
        val server = StubServer.startForTests()
        val context = RuntimeEnvironment.getApplication()
        // Asking for a code makes the stub record one under this number in state.codes.
        WebServiceManager.requestRegisterUser("09121234567", "4.2")
        val user = WebServiceManager.registerUser(
            "09121234567", server.state.codes["09121234567"]!!, "id", "scope", "Bisimchi"
        ).data!!.data!!
        PreferenceManager.getInstance(context).apply {
            accessToken = user.accessToken
            userCode = user.userCode
        }
        RoleManager.initialize(context)
        // The server is stopped before the checks, so hasRole must answer from what initialize
        // loaded.
        server.stop()
        assertTrue(RoleManager.hasRole(Role.SHOW_CALLER_INFO))
        assertFalse(RoleManager.hasRole(Role.EDITOR_ACCESS))
    }
}
