package sections

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider between the rows of a sectioned list.
 */
class SectionDecoration(context: Context) : DividerItemDecoration(context, RecyclerView.VERTICAL)
