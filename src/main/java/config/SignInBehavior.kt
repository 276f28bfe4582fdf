package config

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The behaviour of this build: the contract loaded from the back end by InitBehavior.
 */
@Singleton
class SignInBehavior @Inject constructor() {
    lateinit var contract: Contract

    val isInitialized: Boolean
        get() = this::contract.isInitialized

    /** The fleet that this build's orders are paid to: its contract's. */
    fun fleet(): String = contract.name
}
