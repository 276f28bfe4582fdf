/*
 * Shares, as one app-wide instance, the contract once it has been loaded into contract, together
 * with values read from the build's resources and its API settings.
 */
package config

import android.content.Context
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.ApiModule
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The behaviour of this build: the contract loaded from the back end by InitBehavior.
 */
@Singleton
class SignInBehavior @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * Must be assigned before countryCode or fleet is called, or Kotlin throws
     * UninitializedPropertyAccessException; isInitialized lets callers check first.
     */
    lateinit var contract: Contract

    /** The back end's address, ending in "/". */
    val baseUrl: String
        get() = ApiModule.apiUrl(context)

    /** The id of this build's contract (the contract_name setting). */
    fun currentContract(): String = context.getString(R.string.contract_name)

    /** The contract's country. */
    fun countryCode(): String? = contract.countryCode

    val isInitialized: Boolean
        get() = this::contract.isInitialized

    /** The fleet that this build's orders are paid to: its contract's. */
    fun fleet(): String = contract.name
}
