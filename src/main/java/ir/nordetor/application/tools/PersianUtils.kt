/*
 * Maps each character on its own by its offset from the zero digit of its script, and passes any
 * other character through unchanged.
 */
package ir.nordetor.application.tools

/**
 * Digit conversion between Latin (0-9), Persian (۰-۹) and Arabic-Indic (٠-٩) digits.
 */
object PersianUtils {
    private const val PERSIAN_ZERO = '۰'
    private const val ARABIC_ZERO = '٠'

    /**
     * For example, '7' - '0' is 7, so '۰' + 7 gives '۷'. Arabic-Indic digits are not changed by
     * this direction.
     */
    fun convertLatinDigitsToPersian(text: String): String = text.map {
        if (it in '0'..'9') PERSIAN_ZERO + (it - '0') else it
    }.joinToString("")

    fun convertDigitsToLatin(text: String): String = text.map {
        when (it) {
            in PERSIAN_ZERO..PERSIAN_ZERO + 9 -> '0' + (it - PERSIAN_ZERO)
            in ARABIC_ZERO..ARABIC_ZERO + 9 -> '0' + (it - ARABIC_ZERO)
            else -> it
        }
    }.joinToString("")
}
