/*
 * Sends a RewardUpdate for one account through VlsApi.updateReward and returns the result as a
 * Maybe of the updated Reward. UpdateReward pairs the account id with the update.
 */
package rewards

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import io.reactivex.Maybe
import rewardupdate.RewardUpdate
import java.util.UUID
import javax.inject.Inject

/**
 * Turns the use of the account's reward on or off on the back end.
 */
class RewardUseCases @Inject constructor(private val api: VlsApi) {
    class UpdateReward(val accountId: UUID, val update: RewardUpdate)

    fun execute(params: UpdateReward): Maybe<Reward> = api.updateReward(params.accountId, params.update).toMaybe()
}
