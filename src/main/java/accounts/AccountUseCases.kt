/*
 * Sends an opt-in patch for one account and returns, as a Single, the account that the back end
 * answers with.
 */
package accounts

import accountpatch.AccountPatch
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

/**
 * Changes the account's opt-ins on the back end.
 */
class AccountUseCases @Inject constructor(private val api: VlsApi) {
    /**
     * Pairs the account id with the body; only the patch's non-null opt-ins are serialized.
     */
    class PatchAccount(val accountId: UUID, val patch: AccountPatch)

    fun execute(params: PatchAccount): Single<Account> = api.patchAccount(params.accountId, params.patch)
}
