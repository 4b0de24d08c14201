/*
 * Lets Room store a list of integers as one comma-joined string and parse that string back into a
 * list.
 */
package ir.nordetor.application.model.db.converter

import timber.log.Timber

object TypeConverter {

    @androidx.room.TypeConverter
    @JvmStatic
    fun stringToIntList(data: String?): List<Int>? {
        // Entries that fail to parse are logged and dropped, so "1,x,3" reads back as [1, 3],
        // while null stays null.
        return data?.split(",")?.map {
            try {
                it.toInt()
            } catch (e: NumberFormatException) {
                Timber.e(e, "Cannot convert $it to number")
                null
            }
        }?.filterNotNull()
    }

    @androidx.room.TypeConverter
    @JvmStatic
    fun intListToString(ints: List<Int>?): String? = ints?.joinToString(",")

}
