/*
 * Each change replaces the whole list through submitItems rather than editing it in place. Each
 * row shows the attachment's name, and its button reports the attachment and its bound position to
 * the listener set by setOnRemoveListener. The click removes nothing by itself, so that listener
 * has to call removeItem.
 */
package selfcareattachment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.RecyclerViewAdapter
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import com.telmerio.vls.bruxelles.R

/**
 * The attachments in the order added, each with a button that removes it.
 */
class SelfCareDepositAttachmentAdapter : RecyclerViewAdapter<Attachment>() {

    private var onRemove: ((View?, Attachment, Int) -> Unit)? = null

    /**
     * Every pair compares equal, so no attachment is ranked above another.
     */
    override fun compare(lhs: Attachment, rhs: Attachment) = 0

    fun setOnRemoveListener(listener: (View?, Attachment, Int) -> Unit) {
        onRemove = listener
    }

    fun addItem(item: Attachment) = submitItems(items + item)

    /**
     * Kotlin's minus drops only the first equal element, so an attachment added twice needs two
     * removals.
     */
    fun removeItem(item: Attachment) = submitItems(items - item)

    fun items(): List<Attachment> = items

    fun dataCount() = itemCount

    /**
     * The sum of every attachment's size, or zero when the list is empty.
     */
    fun totalFileSize() = items.sumOf { it.size }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        object : ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.attachment_item, parent, false)) {
            override fun bind(item: Attachment, position: Int) {
                itemView.findViewById<TextView>(R.id.attachmentName).text = item.name
                // position is the one at bind time. With no listener set, the click does nothing.
                itemView.findViewById<View>(R.id.removeButton).setOnClickListener { onRemove?.invoke(it, item, position) }
            }
        }
}
