/*
 * Base presenter contract whose only state is the disposables container. onStop and dispose both
 * clear it, and the other hooks default to doing nothing.
 */
package mvp

import io.reactivex.disposables.CompositeDisposable

/**
 * Presenter contract shared by every screen: it owns the subscriptions of its screen.
 */
interface BasePresenter {
    val disposables: CompositeDisposable

    fun onStart() {}

    /**
     * Clearing on stop disposes every pending subscription, so no result is delivered to a stopped
     * screen.
     */
    fun onStop() {
        disposables.clear()
    }

    fun onViewReady() {}

    /**
     * Loads what the screen shows.
     */
    fun loadData() {}

    /**
     * Drops the current subscriptions; the presenter can still subscribe afterwards.
     */
    fun dispose() {
        disposables.clear()
    }
}
