/*
 * Callbacks to the host: the stored report's id, or the failure.
 */
package tripdefects

/**
 * The host of the defect panel: told when a report is stored or refused.
 */
interface TripDefectsListener {
    fun onDefectSubmitted(id: Long)

    fun onError(error: Throwable)
}
