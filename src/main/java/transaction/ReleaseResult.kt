/*
 * Holds one state. Reading it before it is set throws.
 */
package transaction

import com.telmerio.cyclocity.vls.core.domain.model.TransactionState

/**
 * How the back end's release of a bike ended.
 */
class ReleaseResult {
    lateinit var state: TransactionState
}
