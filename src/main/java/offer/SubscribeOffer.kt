package offer

import choices.UserChoices
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitApiException
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.subscribe.SubscribeAction
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Subscribes the selected offer with the subscriber's choices. A refusal of the back end (402)
 * ends in an Error with its reason.
 */
class SubscribeOffer @Inject constructor(private val api: VlsApi) {
    class Params(val action: SubscribeAction, val selection: SelectOffer.Selection, val userChoices: UserChoices, val comeFromSelfcare: Boolean)

    fun execute(params: Params): Completable {
        val selection = params.selection
        val choices = params.userChoices
        return api.subscribe(selection.subscriber().id, mapOf(
            "action" to params.action.name, "offer" to selection.offer().code,
            "subscriptionId" to selection.period?.period?.subscriptionId,
            "startDate" to selection.startDate(), "endDate" to selection.endDate(),
            "promoCode" to choices.promoCode, "paymentMode" to choices.paymentMode?.name,
            "sddAccepted" to choices.isSddAccepted, "documents" to choices.documents,
            "comeFromSelfcare" to params.comeFromSelfcare
        )).onErrorResumeNext {
            Completable.error(if (it is RetrofitApiException && it.code == 402) Error(it.message) else it)
        }
    }
}
