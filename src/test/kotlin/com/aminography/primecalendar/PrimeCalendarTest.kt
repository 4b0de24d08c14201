package com.aminography.primecalendar

import com.aminography.primecalendar.civil.CivilCalendar
import com.aminography.primecalendar.common.CalendarFactory
import com.aminography.primecalendar.common.CalendarType
import org.junit.Assert.assertEquals
import org.junit.Test

class PrimeCalendarTest {

    @Test
    fun gregorian_2021_03_21_is_persian_1400_01_01_and_back() {
        assertEquals("1400/01/01", CivilCalendar().apply { set(2021, 2, 21) }.toPersian().shortDateString)

        val persian = CalendarFactory.newInstance(CalendarType.PERSIAN).apply { set(1399, 11, 30) }
        assertEquals("2021/03/20", CivilCalendar().apply { timeInMillis = persian.timeInMillis }.shortDateString)
    }
}
