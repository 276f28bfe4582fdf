/*
 * Adds a fixed gap under every row of a RecyclerView.
 */
package decorations

import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts 8dp between the rows of a list.
 */
class SpacingDecoration(activity: Activity) : RecyclerView.ItemDecoration() {
    /**
     * Converted once from dp to whole pixels: at density 2.75, 8 × 2.75 gives 22 px, and a
     * fraction is truncated.
     */
    private val space = (8 * activity.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}
