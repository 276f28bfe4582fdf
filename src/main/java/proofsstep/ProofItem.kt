/*
 * Wraps a proof with two mutable fields that ProofsAdapter sets and clears together. The adapter
 * uses a non-null documentId, not the attachment, to decide that a proof is attached.
 */
package proofsstep

import com.telmerio.cyclocity.vls.core.domain.model.offers.Proof
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import java.util.UUID

/**
 * A required proof, with the attachment uploaded for it and its document id once there is one.
 */
class ProofItem(val proof: Proof) {
    var attachment: Attachment? = null
    var documentId: UUID? = null
}
