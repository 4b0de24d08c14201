// A small replacement of the PrimeCalendar library for this project: makes a calendar of a type, set to now.
package com.aminography.primecalendar.common

import com.aminography.primecalendar.PrimeCalendar
import com.aminography.primecalendar.persian.PersianCalendar

object CalendarFactory {

    fun newInstance(type: CalendarType): PrimeCalendar = when (type) {
        CalendarType.PERSIAN -> PersianCalendar()
    }
}
