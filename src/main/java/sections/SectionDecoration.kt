package sections

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * A rule between the rows of a sectioned list.
 */
class SectionDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
