/*
 * Loads the signed-in account through GetAccount and keeps the last one loaded, which requireUser
 * hands out without another call.
 */
package usecases

import account.GetAccount
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import io.reactivex.Single
import javax.inject.Inject

/**
 * Loads the signed-in account and keeps it.
 */
class GetAccountsUseCase @Inject constructor(private val getAccount: GetAccount, private val accountManager: AccountManager) {

    /**
     * Set only on a successful load, and never cleared here.
     */
    private var user: Account? = null

    fun execute(): Single<Account> {
        // Signed out, fails with Unauthenticated without calling GetAccount.
        val userId = accountManager.userId ?: return Single.error(AccountsException.Unauthenticated())
        return getAccount.execute(GetAccount.Params(userId)).doOnSuccess { user = it }
    }

    /** The loaded account; null before one is loaded, as its callers' error handlers take it. */
    fun requireUser(): Account? = user
}
