/*
 * hasError and errorMessage both read the one mutable error field, which starts null.
 */
package results

/**
 * The result of a process that the back end ran; [error] is its message when the process failed.
 */
class ProcessResult {
    var error: String? = null

    fun hasError() = error != null

    fun errorMessage() = error
}
