/*
 * Declares the callbacks through which the sign-up e-mail step reports a check's start, its end
 * and its outcome.
 */
package contract

/**
 * The sign-up's e-mail step, as its presenter drives it.
 */
interface SignUpEmailView {
    fun onEmailChanged(email: String)
    fun onCheckStarted()
    fun onCheckFinished()
    fun onContractSelected(contract: String)
    fun showEmailExists()
    fun showEmailInvalid()
    fun showCheckError(error: Throwable)
}
