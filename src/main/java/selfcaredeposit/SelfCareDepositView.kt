/*
 * Callbacks for the deposit screen: loading, a send failure, or success carrying the withRetry
 * flag.
 */
package selfcaredeposit

interface SelfCareDepositView {
    fun showLoading()
    fun showErrorSendDeposit()
    fun showDepositSent(withRetry: Boolean)
}
