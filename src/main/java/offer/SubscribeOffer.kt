/*
 * Sends one subscribe request for the selected offer. The body map is built from the selection,
 * the user's choices and the self-care flag. On failure, refusal rewrites the error before the
 * Completable signals it.
 */
package offer

import choices.UserChoices
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitApiException
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.subscribe.SubscribeAction
import com.fasterxml.jackson.databind.ObjectMapper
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
        /**
         * The account id comes from the selected subscriber. subscriptionId is null unless a
         * renewed period with a period inside it is set, through the safe calls. paymentMode is
         * sent by enum name, or null when none is chosen.
         */
        return api.subscribe(selection.subscriber().id, mapOf(
            "action" to params.action.name, "offer" to selection.offer().code,
            "subscriptionId" to selection.period?.period?.subscriptionId,
            "startDate" to selection.startDate(), "endDate" to selection.endDate(),
            "promoCode" to choices.promoCode, "paymentMode" to choices.paymentMode?.name,
            "sddAccepted" to choices.isSddAccepted, "documents" to choices.documents,
            "comeFromSelfcare" to params.comeFromSelfcare
        )).onErrorResumeNext { Completable.error(refusal(it)) }
    }

    /**
     * A new ObjectMapper is created for each refusal, and only the code field of the error message
     * is kept.
     */
    companion object {
        /** A refusal (402, {"code": its reason}) as an Error with that reason; other errors as they are. */
        fun refusal(error: Throwable): Throwable =
            if (error is RetrofitApiException && error.code == 402) Error(ObjectMapper().readTree(error.message).path("code").asText()) else error
    }
}
