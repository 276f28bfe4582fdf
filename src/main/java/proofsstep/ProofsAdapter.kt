/*
 * Shows a list of ProofItem rows and passes taps to three optional listeners. Binding and
 * addAttachment share the adding index: tapping a row's add button records its position, and the
 * next addAttachment writes to that row. Clearing or removing attachments resets both fields of
 * the ProofItem and redraws the affected rows.
 */
package proofsstep

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import com.telmerio.vls.bruxelles.R
import views.setVisible
import java.util.UUID

/**
 * The proofs, each with its attachment (open, remove) or an add button. An added attachment goes
 * to the proof whose add button was tapped last.
 */
class ProofsAdapter : RecyclerView.Adapter<ProofsAdapter.Holder>() {
    interface OnAddListener { fun onAdd(item: ProofItem, position: Int) }
    interface OnOpenListener { fun onOpen(item: ProofItem, position: Int) }
    interface OnRemoveListener { fun onRemove(item: ProofItem, position: Int) }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Public and mutable; changing it directly skips the notify calls that setItems and the
     * attachment methods make.
     */
    val items = mutableListOf<ProofItem>()
    private var onAdd: OnAddListener? = null
    private var onOpen: OnOpenListener? = null
    private var onRemove: OnRemoveListener? = null
    /**
     * Position of the last tapped add button. It starts at 0, so addAttachment before any tap
     * fills the first row, and on an empty list it throws IndexOutOfBoundsException.
     */
    private var adding = 0

    fun setOnAddListener(listener: OnAddListener) { onAdd = listener }
    fun setOnOpenListener(listener: OnOpenListener) { onOpen = listener }
    fun setOnRemoveListener(listener: OnRemoveListener) { onRemove = listener }

    /**
     * Copies the proofs into the adapter's own list, so later changes to the caller's list do not
     * show; every row is redrawn.
     */
    fun setItems(proofs: List<ProofItem>) {
        items.clear()
        items.addAll(proofs)
        notifyDataSetChanged()
    }

    fun isEmpty() = items.isEmpty()

    fun dataSize() = items.size

    fun clearAttachments() {
        items.forEach { it.attachment = null; it.documentId = null }
        notifyDataSetChanged()
    }

    fun addAttachment(attachment: Attachment, documentId: UUID) {
        // For example, after a tap on the add button of row 2, both fields of items[2] are set and
        // only row 2 is redrawn. adding is not rechecked here, so the list must not shrink between
        // the tap and this call.
        items[adding].attachment = attachment
        items[adding].documentId = documentId
        notifyItemChanged(adding)
    }

    fun removeAttachment(item: ProofItem) {
        item.attachment = null
        item.documentId = null
        // ProofItem is a plain class without an equals override, so indexOf matches the exact
        // instance held in items.
        notifyItemChanged(items.indexOf(item))
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.proof_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // documentId, not attachment, decides the row's state, so an attachment without a document
        // id is shown as not attached.
        val attached = item.documentId != null
        // Local helper: finds a TextView by id, shows or hides it and sets its click handler. It
        // returns the view so the caller can chain a text assignment.
        fun bind(id: Int, shown: Boolean, click: () -> Unit) = holder.itemView.findViewById<TextView>(id).apply {
            setVisible(shown)
            setOnClickListener { click() }
        }
        holder.itemView.findViewById<TextView>(R.id.proofName).text = item.proof.name
        // The listener fields are read when the tap happens, so a listener set after binding still
        // fires.
        bind(R.id.attachmentName, attached) { onOpen?.onOpen(item, position) }.text = item.attachment?.name
        bind(R.id.removeButton, attached) { onRemove?.onRemove(item, position) }
        // The position is recorded before the listener is called, so a listener that adds an
        // attachment right away already targets this row.
        bind(R.id.addButton, !attached) { adding = position; onAdd?.onAdd(item, position) }
    }
}
