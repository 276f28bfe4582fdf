/*
 * deposit takes the attachments themselves, while sendDeposit takes document ids. Both carry the
 * optional trip, the rider's comment and the wanted resolution, and sendDeposit adds a withRetry
 * flag.
 */
package selfcaredeposit

import com.telmerio.cyclocity.vls.core.domain.model.selfcare.SelfCareCreateCase
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import java.util.UUID

/**
 * The stolen-bike deposit: upload the attachments, then send the case with their documents.
 */
interface SelfCareDepositPresenterContract : mvp.BasePresenter {
    fun deposit(trip: Trip?, attachments: List<Attachment>, comment: String, resolution: SelfCareCreateCase.Resolution)

    fun sendDeposit(trip: Trip?, comment: String, resolution: SelfCareCreateCase.Resolution, documentList: List<UUID>, withRetry: Boolean)
}
