/*
 * Gives the current time as a Calendar, and compares a Date with the instant a Calendar holds.
 */
package dateutils

import java.util.Calendar
import java.util.Date

fun currentCalendar(): Calendar = Calendar.getInstance()

operator fun Date.compareTo(calendar: Calendar): Int = compareTo(calendar.time)
