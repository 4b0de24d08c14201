/*
 * Checks the session kept by PreferenceManager: a token and user code set through one instance are
 * read back through another. The token comes back with a Bearer prefix, and clearing it logs the
 * user out.
 */
package ir.nordetor.application.model.pref

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceManagerTest {

    @Test
    fun session_is_stored_and_cleared() {
        val pref = PreferenceManager.getInstance(RuntimeEnvironment.getApplication())
        assertFalse(pref.isLogin)
        pref.accessToken = "t0k3n"
        pref.userCode = "u1"
        val again = PreferenceManager.getInstance(RuntimeEnvironment.getApplication())
        assertTrue(again.isLogin)
        assertEquals("Bearer t0k3n", again.accessToken)
        assertEquals("u1", again.userCode)
        again.accessToken = null
        // The first reference sees the cleared token too.
        assertFalse(pref.isLogin)
    }
}
