/*
 * Formats byte counts, groups digits and capitalizes text through companion functions. Byte counts
 * pick a unit from string resources by size. Digit grouping uses one shared DecimalFormat, set up
 * once in the companion init, then turns the digits Persian.
 */
package ir.nordetor.application.tools

import android.content.Context

import ir.nordetor.application.R

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The `TextUtils` class offers utility functions for working with strings on Android.
 * It provides methods for formatting file sizes, grouping digits shown as Persian numerals, and capitalizing text.
 */
class TextUtils {
    companion object {
        /**
         * Binary multiples: GB is 1024^3 = 1073741824, which still fits in an Int.
         */
        private const val KB: Int = 1024
        private const val MB: Int = 1024 * KB
        private const val GB: Int = 1024 * MB
        private const val B: Int = 1
        private val decimalFormat = DecimalFormat()
        private val symbols = DecimalFormatSymbols()
        private const val DELIMITER = ','

        /**
         * Sets comma grouping every three digits, so 1234567 formats as "1,234,567".
         */
        init {
            symbols.setGroupingSeparator(DELIMITER)
            decimalFormat.setDecimalFormatSymbols(symbols)
            decimalFormat.setGroupingSize(3)
        }

        fun formatFileSize(context: Context, size: Long): String =
            when {
                // Negative sizes also land here, since they are below KB.
                size < KB -> String.format(Locale.getDefault(), context.getString(R.string.container_byte), size.toDouble())
                // Example: 1536 bytes gives 1.5 for the kilobyte resource.
                size < MB -> String.format(Locale.getDefault(), context.getString(R.string.container_kbyte), size / KB.toDouble())
                size < GB -> String.format(Locale.getDefault(), context.getString(R.string.container_mbyte), size / MB.toDouble())
                else -> String.format(Locale.getDefault(), context.getString(R.string.container_gbyte), size / GB.toDouble())
            }


        fun groupDigits(input: Int): String {
            var res = StringBuilder()
            val formattedNumber = decimalFormat.format(input)
            val parts = formattedNumber.split(DELIMITER)
            // Rejoins the parts with a comma between each pair, e.g. ["1","234"] gives "1,234".
            for (i in parts.indices) {
                res.append(parts[i])
                if (i < parts.size - 1) res.append(DELIMITER)
            }
            // Digits become Persian only after grouping, so the formatter works on Latin digits.
            return PersianUtils.convertLatinDigitsToPersian(res.toString())
        }

        fun capitalize(input: String): String {
            // Uppercases only the first character; an empty string comes back empty.
            return input.capitalize()
        }
    }


}
