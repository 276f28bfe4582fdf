/*
 * A TextView's current text as a plain String, without any spans.
 */
package extensions

import android.widget.TextView

fun TextView.textAsString(): String = text.toString()
