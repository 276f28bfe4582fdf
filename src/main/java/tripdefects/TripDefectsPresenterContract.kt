/*
 * Exposes its view and use cases. loadDefects and submitDefect both act for a given defectId.
 */
package tripdefects

import mvp.BasePresenter

interface TripDefectsPresenterContract : BasePresenter {
    val view: TripDefectsView
    val useCases: TripDefectsUseCases

    /** Reports the defect selected in the view for [defectId]. */
    fun submitDefect(defectId: Long, bikeBlocking: Boolean)

    fun loadDefects(defectId: Long)
}
