/*
 * execute reads the contract name resource on each call and fetches that contract. Only on success
 * does it store the contract in the shared SignInBehavior, so a failure leaves the previous
 * contract in place. isInitialized answers directly from SignInBehavior.
 */
package usecase

import android.content.Context
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.vls.bruxelles.R
import config.SignInBehavior
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Loads this build's contract (the contract_name setting) from the back end into SignInBehavior.
 */
interface InitBehavior {
    fun execute(): Completable

    fun isInitialized(): Boolean

    class InitBehaviorImpl @Inject constructor(
        @ApplicationContext private val context: Context,
        private val api: VlsApi,
        private val behavior: SignInBehavior
    ) : InitBehavior {
        override fun execute(): Completable =
            api.getContract(context.getString(R.string.contract_name))
                .doOnSuccess { behavior.contract = it }
                .ignoreElement()

        override fun isInitialized() = behavior.isInitialized
    }
}
