package dates

import java.util.Calendar

/**
 * Compares calendar days, ignoring the time of day: negative when this day is before [other],
 * zero on the same day, positive after it.
 */
fun Calendar.compareDays(other: Calendar): Int {
    val years = get(Calendar.YEAR).compareTo(other.get(Calendar.YEAR))
    return if (years != 0) years else get(Calendar.DAY_OF_YEAR).compareTo(other.get(Calendar.DAY_OF_YEAR))
}
