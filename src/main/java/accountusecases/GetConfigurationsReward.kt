/*
 * Narrows the reward loader to one entry point: Impl forwards the user id to LoadRewardUseCaseImpl
 * and returns its Single of reward and configurations unchanged.
 */
package accountusecases

import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import interactor.LoadRewardUseCaseImpl
import io.reactivex.Single
import usecase.LoadRewardUseCase
import java.util.UUID
import javax.inject.Inject

/**
 * The contract's reward rules and the account's reward.
 */
interface GetConfigurationsReward {
    fun execute(userId: UUID): Single<Pair<Reward, List<Configuration>>>

    class Impl @Inject constructor(private val loadReward: LoadRewardUseCaseImpl) : GetConfigurationsReward {
        // The second LoadRewardParams argument is fixed to false here, so callers of this
        // interface cannot set it.
        override fun execute(userId: UUID) = loadReward.execute(LoadRewardUseCase.LoadRewardParams(userId, false))
    }
}
