/*
 * Presenter calls of the proofs step: opening, adding and removing a proof's attachment, and
 * checking or submitting the set. isValid answers at once, while validate returns a Completable
 * for the caller to subscribe.
 */
package proofsstep

import com.telmerio.cyclocity.vls.core.domain.model.offers.Proof
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import io.reactivex.Completable
import mvp.BasePresenter
import java.util.UUID

interface ProofsPresenterContract : BasePresenter {
    fun downloadDocument(documentId: UUID)
    fun removeAttachment(proof: Proof)
    fun addAttachment(attachment: Attachment)
    fun isValid(): Boolean
    fun validate(): Completable
}
