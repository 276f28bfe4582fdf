/*
 * Sends an abandoned-bike report for the user in Params to the API. An HTTP 422 reply becomes the
 * typed GeocodeAddress error, and every other failure passes through unchanged.
 */
package com.telmerio.cyclocity.vls.domain.cab.usecase

import com.telmerio.cyclocity.vls.core.domain.model.account.Address
import com.telmerio.cyclocity.vls.core.domain.model.cab.LocalisationCode
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.RetrofitApiException
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import results.ProcessResult
import java.util.UUID
import javax.inject.Inject

/**
 * Reports a bike found abandoned (CAB) at an address.
 */
interface SendCABUseCase {
    /**
     * The whole object is sent as the request, with userID also passed separately. bikeNumber and
     * locationCode may be null.
     */
    data class Params(
        val userID: UUID,
        val bikeNumber: Long?,
        val address: Address,
        val switchBike: Boolean,
        val locationCode: LocalisationCode?,
        val comment: String,
        val sendFromSelfCare: Boolean,
    )

    sealed class Error : RuntimeException() {
        /** The back end can't place the address (422). */
        class GeocodeAddress : Error()
    }

    fun execute(params: Params): Single<ProcessResult>

    class Impl @Inject constructor(private val api: VlsApi) : SendCABUseCase {
        override fun execute(params: Params): Single<ProcessResult> = api.sendCAB(params.userID, params)
            .onErrorResumeNext { error: Throwable ->
                Single.error(if ((error as? RetrofitApiException)?.code == 422) Error.GeocodeAddress() else error)
            }
    }
}
