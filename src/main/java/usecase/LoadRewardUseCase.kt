/*
 * The result pairs the account's Reward with the list of reward Configuration entries. The params
 * carry the user id and the forceRefresh flag.
 */
package usecase

import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import io.reactivex.Single
import java.util.UUID

/**
 * Loads the account's reward and the contract's reward rules.
 */
interface LoadRewardUseCase {
    /** Nothing keeps a copy yet, so every load asks the back end, [forceRefresh] or not. */
    class LoadRewardParams(val userId: UUID, val forceRefresh: Boolean)

    fun execute(params: LoadRewardParams): Single<Pair<Reward, List<Configuration>>>
}
