/*
 * Calendar helpers that compare two dates by calendar day, and that test whether a date lies in a
 * year or month counted from now in the default time zone.
 */
package dates

import java.util.Calendar
import java.util.Date

/**
 * Compares calendar days, ignoring the time of day: negative when this day is before [other],
 * zero on the same day, positive after it.
 */
fun Calendar.compareDays(other: Calendar): Int {
    // Years decide first because DAY_OF_YEAR restarts each January: 31 December (day 365) of one
    // year against 1 January (day 1) of the next gives negative from the years.
    val years = get(Calendar.YEAR).compareTo(other.get(Calendar.YEAR))
    return if (years != 0) years else get(Calendar.DAY_OF_YEAR).compareTo(other.get(Calendar.DAY_OF_YEAR))
}

/**
 * Whether [date] falls in the year [years] years from now (0: this year, -1: last year).
 */
fun isInCurrentYear(date: Date, years: Int): Boolean {
    val then = Calendar.getInstance().apply { time = date }
    val year = Calendar.getInstance().apply { add(Calendar.YEAR, years) }
    return then.get(Calendar.YEAR) == year.get(Calendar.YEAR)
}

/**
 * Whether [date] falls in the calendar month [months] months from now (0: this month, -1: last
 * month).
 */
fun isInMonth(date: Date, months: Int): Boolean {
    val then = Calendar.getInstance().apply { time = date }
    // Anchoring on the first day before the offset keeps the day of the month from affecting which
    // month is reached.
    val month = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, months) }
    return then.get(Calendar.YEAR) == month.get(Calendar.YEAR) && then.get(Calendar.MONTH) == month.get(Calendar.MONTH)
}
