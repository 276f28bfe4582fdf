/*
 * Loads a user's reward together with the reward rules of the contract named by a string resource.
 */
package interactor

import android.content.Context
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import usecase.LoadRewardUseCase
import javax.inject.Inject

class LoadRewardUseCaseImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: VlsApi
) : LoadRewardUseCase {
    /**
     * Singles.zip runs both requests and emits only once both succeed, as a pair with the reward
     * first; if either fails, the whole Single fails.
     */
    override fun execute(params: LoadRewardUseCase.LoadRewardParams): Single<Pair<Reward, List<Configuration>>> =
        Singles.zip(api.getReward(params.userId), api.getRewardRules(context.getString(R.string.contract_name)))
}
