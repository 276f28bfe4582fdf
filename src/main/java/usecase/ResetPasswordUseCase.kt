/*
 * Impl passes Params, the contract and e-mail, as the request and returns the back end's
 * Completable unchanged.
 */
package usecase

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Asks the back end to send the e-mail that holds a password-reset link.
 */
interface ResetPasswordUseCase {
    data class Params(val contract: String, val email: String)

    fun execute(params: Params): Completable

    class Impl @Inject constructor(private val api: VlsApi) : ResetPasswordUseCase {
        override fun execute(params: Params) = api.requestReset(params)
    }
}
