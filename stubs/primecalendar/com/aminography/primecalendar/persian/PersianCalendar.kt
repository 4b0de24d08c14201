// A small replacement of the PrimeCalendar library for this project: the Persian (solar hijri)
// calendar, handing on to ICU4J's PersianCalendar.
package com.aminography.primecalendar.persian

import com.aminography.primecalendar.PrimeCalendar

class PersianCalendar : PrimeCalendar(com.ibm.icu.util.PersianCalendar())
