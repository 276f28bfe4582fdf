/*
 * Truncates milliseconds to whole seconds and never wraps minutes into hours: 3,725,000 ms gives
 * "62:05".
 */
package timeformat

import java.util.Locale

object TimeFormatter {
    /**
     * Milliseconds as minutes and seconds, such as "04:05".
     */
    fun formatDuration(duration: Long): String {
        val seconds = duration / 1000
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
