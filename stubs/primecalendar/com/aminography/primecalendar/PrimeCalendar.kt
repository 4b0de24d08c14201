// A small replacement of the PrimeCalendar library for this project: PrimeCalendar, a date in one
// calendar system, handing on to ICU4J's calendars.
package com.aminography.primecalendar

import com.aminography.primecalendar.persian.PersianCalendar
import java.util.Locale
import com.ibm.icu.util.Calendar as IcuCalendar

abstract class PrimeCalendar(internal val calendar: IcuCalendar) {

    var timeInMillis: Long
        get() = calendar.timeInMillis
        set(value) {
            calendar.timeInMillis = value
        }

    /** A field of java.util.Calendar (YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, ...) in this calendar. */
    operator fun get(field: Int): Int = calendar.get(field)

    /** Sets the date in this calendar; [month] counts from 0. */
    fun set(year: Int, month: Int, dayOfMonth: Int) = calendar.set(year, month, dayOfMonth)

    /** The number of days in this date's month. */
    val monthLength: Int
        get() = calendar.getActualMaximum(IcuCalendar.DAY_OF_MONTH)

    /** The date as year/month/day, e.g. 1400/01/01. */
    val shortDateString: String
        get() = String.format(
            Locale.US, "%04d/%02d/%02d",
            this[IcuCalendar.YEAR], this[IcuCalendar.MONTH] + 1, this[IcuCalendar.DAY_OF_MONTH]
        )

    fun toPersian(): PersianCalendar = PersianCalendar().also { it.timeInMillis = timeInMillis }
}
