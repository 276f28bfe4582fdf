/*
 * Registers this installation with the signed-in account under a stable device id: the id is read
 * from a private preferences file, created when first needed, and sent inside a Device to the API.
 */
package deviceusecases

import android.content.Context
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import dagger.hilt.android.qualifiers.ApplicationContext
import device.Device
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

/**
 * Registers this device on the signed-in account. The device id is made once and kept.
 */
class RegisterDevice @Inject constructor(
    @ApplicationContext context: Context,
    private val api: VlsApi,
    private val accountManager: AccountManager
) {
    /**
     * Private to the app, so the id lasts across restarts until the app's data is cleared.
     */
    private val preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE)

    fun execute(): Single<Device> {
        // Checked before deviceId() runs, so a signed-out call neither makes nor stores an id.
        val accountId = accountManager.userId ?: return Single.error(AccountsException.Unauthenticated())
        return api.registerDevice(accountId, Device(deviceId()))
    }

    /**
     * The first call stores a new random UUID with apply(), which writes in the background; later
     * calls read that same value back.
     */
    fun deviceId(): String = preferences.getString(KEY_ID, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_ID, it).apply() }

    private companion object {
        const val KEY_ID = "id"
    }
}
