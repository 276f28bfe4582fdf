/*
 * Turns dates and euro amounts into display text in the device's default locale, building a new
 * SimpleDateFormat on every call so none is shared. The locale also picks the decimal sign: 12.5
 * formats as 12,50 € under a French locale.
 */
package formatting

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TransactionFormatter {
    /** A date in the given SimpleDateFormat pattern, such as dd.MM.yyyy. */
    fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /**
     * Dates as day.month.year, e.g. 15.12.2026.
     */
    object Default {
        fun format(date: Date): String = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date)
    }

    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /**
     * Euro amounts with two decimals, e.g. 12.50 €.
     */
    fun formatAmount(amount: Double): String = String.format(Locale.getDefault(), "%.2f €", amount)
}
