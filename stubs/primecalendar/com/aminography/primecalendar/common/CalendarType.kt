// A small replacement of the PrimeCalendar library for this project: the calendar systems the app asks for.
package com.aminography.primecalendar.common

enum class CalendarType {
    PERSIAN
}
