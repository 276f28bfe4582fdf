/*
 * Exposes its presenter as a mutable property typed by P, so the presenter can be assigned after
 * the view is built.
 */
package mvp

/**
 * A screen's view that holds its presenter.
 */
interface MvpView<P> {
    var presenter: P
}
