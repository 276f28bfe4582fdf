/*
 * Displays AccountItem rows in a RecyclerView: each row is inflated from account_item and filled
 * by AccountViewHolder, and the item id serves as both the stable id and the ordering key.
 */
package account

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.RecyclerViewAdapter
import com.telmerio.vls.bruxelles.R
import android.view.LayoutInflater
import views.setVisible

class AccountAdapter : RecyclerViewAdapter<AccountItem>() {
    override fun getItemId(position: Int): Long = items[position].id
    /**
     * Orders items by ascending id, so id 2 comes before id 5; compareTo cannot overflow the way
     * subtracting the ids could.
     */
    override fun compare(lhs: AccountItem, rhs: AccountItem): Int = lhs.id.compareTo(rhs.id)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : ItemViewHolder =
        AccountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.account_item, parent, false))

    inner class AccountViewHolder(itemView: View)
        : ItemViewHolder(itemView) {
        override fun bind(item: AccountItem, position: Int) {
            with(itemView) {
                findViewById<ImageView>(R.id.iconImageView).setImageResource(item.iconResId)
                findViewById<TextView>(R.id.titleTextView).setText(item.titleResId)
                findViewById<TextView>(R.id.subtitleTextView).run {
                    // TextUtils.isEmpty is true for both null and an empty string, so either one
                    // hides the subtitle view, and the text is still assigned below.
                    setVisible(!TextUtils.isEmpty(item.subtitle))
                }
                findViewById<TextView>(R.id.subtitleTextView).text = item.subtitle
            }
        }
    }

}
