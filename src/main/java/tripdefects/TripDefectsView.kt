/*
 * Besides showing results, the view supplies the form when asked: the selected defect, the comment
 * and the bike-blocking box. Load errors and create errors arrive through separate calls.
 */
package tripdefects

import models.Defect
import mvp.BaseView

/**
 * Implemented by TripDefectsFragment, which TripDefectsModule binds as this view.
 */
interface TripDefectsView : BaseView<TripDefectsPresenterContract> {
    fun showDefects(defects: List<Defect>)

    fun onDefectSubmitted(defect: Defect)

    fun showCreateDefectError(error: Throwable)

    fun getSelectedDefect(): Defect

    fun getComment(): String

    fun isBikeBlockingChecked(): Boolean

    fun showLoadDataError(error: Throwable)

    fun showLoading()

    fun hideLoading()

    /** Ends the wait for a submitted report. */
    fun hideCreateLoading()
}
