/*
 * Only the contract is given here: the params carry the rider's user name and user id, and the
 * result is a ProcessResult.
 */
package usecase

import io.reactivex.Single
import results.ProcessResult
import java.util.UUID

/**
 * Invites a friend in the rider's name, for the points of the invitation rule.
 */
interface InviteFriendUseCase {
    class InviteFriendParams(val userName: String, val userId: UUID)

    fun execute(params: InviteFriendParams): Single<ProcessResult>
}
