/*
 * Sends a friend invitation for a user to the API, passing userName.
 */
package interactor

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import results.ProcessResult
import usecase.InviteFriendUseCase
import javax.inject.Inject

class InviteFriendUseCaseImpl @Inject constructor(private val api: VlsApi) : InviteFriendUseCase {
    /**
     * The name goes as a one-entry map under the key "userName".
     */
    override fun execute(params: InviteFriendUseCase.InviteFriendParams): Single<ProcessResult> =
        api.inviteFriend(params.userId, mapOf("userName" to params.userName))
}
