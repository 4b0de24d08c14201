/*
 * Normalizes phone strings, passing null through unchanged.
 */
package ir.nordetor.application.tools

class PhoneUtils {
    companion object {
        fun normalizeNullable(phone: String?): String? {
            return phone?.let { normalize(it) }
        }

        fun normalize(phone: String): String {
            // Example: "+98 912" strips to "+98912", becomes "0098912", then "0912".
            return phone.replace("[^\\d+]".toRegex(), "")
                .replace("+", "00")
                .replace("0098", "0")
        }
    }
}
