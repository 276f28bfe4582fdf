/*
 * Impl forwards the e-mail to VlsApi.getIdentity and returns its Single unchanged. Params is a
 * data class, so equal e-mails make equal params.
 */
package usecase

import com.telmerio.cyclocity.vls.core.domain.model.account.Identity
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import javax.inject.Inject

/**
 * Finds the rider's identity by e-mail, over every contract; an unknown e-mail is not found (404).
 */
interface GetUser {
    data class Params(val email: String)

    fun execute(params: Params): Single<Identity>

    class Impl @Inject constructor(private val api: VlsApi) : GetUser {
        override fun execute(params: Params) = api.getIdentity(params.email)
    }
}
