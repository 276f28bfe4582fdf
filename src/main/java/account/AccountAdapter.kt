package account

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.RecyclerViewAdapter
import com.telmerio.vls.ViewIds
import com.telmerio.vls.bruxelles.R
import extensions.setVisible

/**
 * Rows are identified and ordered by AccountItem.id, so ids must be unique within one list.
 */
class AccountAdapter : RecyclerViewAdapter<AccountItem>() {
    override fun getItemId(position: Int): Long = getItem(position).id
    /**
     * Ascending by id; equal ids compare as 0.
     */
    override fun compareItems(lhs: AccountItem, rhs: AccountItem): Int = lhs.id.compareTo(rhs.id)

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int)
            : ItemViewHolder =
        AccountViewHolder(inflate(R.layout.account_item, parent))

    inner class AccountViewHolder(itemView: View)
        : ItemViewHolder(itemView) {
        override fun bind(item: AccountItem, position: Int) {
            with(itemView) {
                findViewById<ImageView>(ViewIds.iconImageView).setImageResource(item.iconResId)
                findViewById<TextView>(ViewIds.titleTextView).setText(item.titleResId)
                findViewById<TextView>(ViewIds.subtitleTextView).run {
                    // TextUtils.isEmpty is true for null as well as "", so setVisible gets false
                    // when there is no subtitle.
                    setVisible(!TextUtils.isEmpty(item.subtitle))
                }
                // The text is set even when the view is hidden, so a recycled row never shows an
                // earlier item's subtitle.
                findViewById<TextView>(ViewIds.subtitleTextView).text = item.subtitle
            }
        }
    }

}
