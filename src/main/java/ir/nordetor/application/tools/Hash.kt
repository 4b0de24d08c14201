/*
 * Hashes a string with SHA-256 into 64 lowercase hex characters.
 */
package ir.nordetor.application.tools

import com.google.common.io.BaseEncoding
import java.security.MessageDigest

object Hash {

    @JvmStatic
    fun sha256(text: String): String {
        MessageDigest.getInstance("SHA-256")
            .let {
                // Kotlin encodes the text as UTF-8 before digesting.
                it.update(text.toByteArray())
                return BaseEncoding.base16().lowerCase().encode(it.digest())
            }
    }

}
