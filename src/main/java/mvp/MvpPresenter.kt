/*
 * Extends BasePresenter with a view and use cases typed only as Any, so implementers must cast
 * them to use them.
 */
package mvp

/**
 * A presenter that drives its view with its use cases.
 */
interface MvpPresenter : BasePresenter {
    val view: Any
    val useCases: Any
}
