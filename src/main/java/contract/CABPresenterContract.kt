/*
 * Declares the CAB presenter, narrowing view and useCases to the CAB types.
 */
package contract

import mvp.MvpPresenter

interface CABPresenterContract : MvpPresenter {
    override val view: CABView
    override val useCases: CABUseCases

    fun sendCAB()

    fun useMyLocation()
}
