/*
 * Plain JVM checks of NationalCodeUtils.isValid, PhoneUtils.normalize and Hash.sha256.
 */
package ir.nordetor.application.tools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ToolsTest {

    @Test
    fun nationalCodeChecksum() {
        assertTrue(NationalCodeUtils.isValid("1234567891"))
        assertFalse(NationalCodeUtils.isValid("1234567890"))
        assertFalse(NationalCodeUtils.isValid("1111111111"))
        // A nine-digit code is rejected as well.
        assertFalse(NationalCodeUtils.isValid("123456789"))
    }

    @Test
    fun caller_number_is_normalized_before_hashing() {
        assertEquals("09123456789", PhoneUtils.normalize("+98 912-345 6789"))
        // Two spellings of one number must normalize to the same string and therefore hash the
        // same.
        assertEquals(Hash.sha256("09123456789"), Hash.sha256(PhoneUtils.normalize("0098 912 345 6789")))
        assertEquals(
            "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            Hash.sha256("abc")
        )
    }
}
