/*
 * Removes a device from the signed-in account, reading the account id from the AccountManager on
 * every call.
 */
package devicedata

import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import device.UnregisterDevice
import io.reactivex.Completable
import java.util.UUID
import javax.inject.Inject

class UnregisterDeviceImpl @Inject constructor(
    private val api: VlsApi,
    private val accountManager: AccountManager
) : UnregisterDevice {
    override fun execute(deviceId: UUID): Completable {
        // Read at call time, so a signed-out call fails with AccountsException.Unauthenticated and
        // sends nothing.
        val accountId = accountManager.userId ?: return Completable.error(AccountsException.Unauthenticated())
        // The device UUID goes to the API in its string form.
        return api.unregisterDevice(accountId, deviceId.toString())
    }
}
