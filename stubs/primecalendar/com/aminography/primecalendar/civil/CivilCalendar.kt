// A small replacement of the PrimeCalendar library for this project: the civil (Gregorian)
// calendar, handing on to ICU4J's GregorianCalendar.
package com.aminography.primecalendar.civil

import com.aminography.primecalendar.PrimeCalendar

class CivilCalendar : PrimeCalendar(com.ibm.icu.util.GregorianCalendar())
