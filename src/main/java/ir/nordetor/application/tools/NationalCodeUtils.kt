/*
 * Accepts only ten-character codes that are not one repeated digit and whose last digit matches a
 * mod-11 check over the first nine.
 */
package ir.nordetor.application.tools

object NationalCodeUtils {
    fun isValid(code: String): Boolean {
        if (code.length == 10) {
            when (code) {
                "1111111111", "0000000000", "2222222222", "3333333333", "4444444444",
                "5555555555", "6666666666", "7777777777", "8888888888", "9999999999"
                -> {
                    return false
                }
                else -> {
                    val c = code[9].parseInt()
                    val s = code[0].parseInt() * 10 +
                        code[1].parseInt() * 9 +
                        code[2].parseInt() * 8 +
                        code[3].parseInt() * 7 +
                        code[4].parseInt() * 6 +
                        code[5].parseInt() * 5 +
                        code[6].parseInt() * 4 +
                        code[7].parseInt() * 3 +
                        code[8].parseInt() * 2
                    // r is s mod 11; if r is below 2 the check digit must equal r, otherwise it
                    // must equal 11 - r. Example: 0000000019 gives s = 2, r = 2 and check digit 9,
                    // so it is valid.
                    val r = s - (s / 11 * 11)
                    return if (r == 0 && r == c || r == 1 && c == 1 || r > 1 && c == 11 - r) {
                        true
                    } else false
                }
            }
        } else return false
    }

    /**
     * A non-digit character throws NumberFormatException instead of yielding false.
     */
    private fun Char.parseInt() = toString().toInt()
}
