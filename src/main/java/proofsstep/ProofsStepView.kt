/*
 * Screen contract of the proofs step. It extends the BaseView imported from the app's base
 * package, not mvp.BaseView. It exposes its presenter, shows progress and error states, and
 * returns the current ProofItem list through getProofs. onAttachmentAdded and onAttachmentRemoved
 * take the same arguments as ProofsAdapter's addAttachment and removeAttachment.
 */
package proofsstep

import com.telmerio.cyclocity.vls.core.domain.model.offers.Proof
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import com.telmerio.vls.app.base.BaseView
import documents.Document
import java.util.UUID

interface ProofsStepView : BaseView {
    val presenter: ProofsPresenterContract
    fun showProofs(proofs: List<Proof>)
    fun showFailure()
    fun showDownloadProgress()
    fun showSendingProgress()
    fun showUploadProgress()
    fun clearProofs()
    fun onAttachmentAdded(attachment: Attachment, documentId: UUID)
    fun onAttachmentRemoved(item: ProofItem)
    fun openDocument(document: Document)
    fun getProofs(): List<ProofItem>
    fun showRemoveError(error: Throwable)
    fun showErrorDialog(error: Throwable)
}
