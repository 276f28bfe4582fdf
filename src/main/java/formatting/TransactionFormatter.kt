package formatting

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TransactionFormatter {
    /**
     * Dates as day.month.year, e.g. 15.12.2026.
     */
    object Default {
        fun format(date: Date): String = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date)
    }
}
