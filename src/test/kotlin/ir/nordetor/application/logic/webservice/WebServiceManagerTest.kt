/*
 * Exercises WebServiceManager's sign-in, profile and update calls against StubServer on the plain
 * JVM. The tests check how HTTP errors and a missing answer map to Resource status, code, message
 * and data.
 */
package ir.nordetor.application.logic.webservice

import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.model.remote.utils.Status
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.server.StubServer

class WebServiceManagerTest {
    private val server = StubServer.startForTests()

    @After
    fun stop() = server.stop()

    /**
     * Requests a code, then registers with the given code or, when none is given, with the one the
     * stub issued.
     */
    private suspend fun signIn(mobile: String, code: String? = null) =
        WebServiceManager.requestRegisterUser(mobile, "4.2").let {
            WebServiceManager.registerUser(mobile, code ?: server.state.codes[mobile]!!, "id", "scope", "Bisimchi")
        }

    @Test
    fun signed_in_user_reads_own_profile() = runBlocking {
        val user = signIn("09121234567").data!!.data!!
        assertEquals(true, user.isUser)
        // The raw token is sent with the Bearer prefix added here.
        val profile = WebServiceManager.userProfile("Bearer " + user.accessToken, user.userCode)
        assertEquals(Status.SUCCESS, profile.status)
        assertEquals("رضایی", profile.data!!.result!!.person!![0].family)
    }

    @Test
    fun wrong_code_is_400_with_server_message() = runBlocking {
        val resource = signIn("09121234567", "0")
        assertEquals(Status.ERROR, resource.status)
        assertEquals(400, resource.code)
        assertEquals("کد تایید اشتباه است", resource.message)
    }

    @Test
    fun inactive_account_is_403_keeping_error_body() = runBlocking {
        val resource = signIn("09351112233")
        assertEquals(403, resource.code)
        // On a 403 the error body is still parsed into data.
        assertEquals("حساب شما هنوز فعال نشده است", (resource.data as RegisterResponseDC?)?.description)
    }

    @Test
    fun no_answer_is_error_without_code() = runBlocking {
        // With the server stopped there is no HTTP status, so code stays null.
        server.stop()
        val resource = WebServiceManager.checkUpdate("4.2")
        assertEquals(Status.ERROR, resource.status)
        assertNull(resource.code)
    }
}
