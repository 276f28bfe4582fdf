/*
 * Presenter that loads news through the use case and routes the results to NewsView on the main
 * thread.
 */
package com.telmerio.vls.app.news

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import domain.LoadNewsUseCase
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import javax.inject.Inject

class NewsPresenter @Inject constructor(
    val view: NewsView,
    val useCases: NewsUseCases,
    private val schedulers: SchedulerProvider
) : NewsPresenterContract, LifecycleEventObserver {

    override val disposables = CompositeDisposable()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = when (event) {
        Lifecycle.Event.ON_STOP -> dispose()
        else -> {}
    }

    /**
     * The disposable is ignored; only the loading indicator is shown.
     */
    private fun onLoadingStarted(disposable: Disposable) {
        view.showLoading()
    }

    /**
     * The loader is shown on subscribe and hidden after termination on success or error, so
     * showLoadingError runs before hideLoading. Each call starts a new subscription added to
     * disposables, and earlier ones are not cancelled here.
     */
    override fun loadNews(forceRefresh: Boolean) {
        useCases.getLoadNews()
            .execute(
                LoadNewsUseCase.Params(forceRefresh)
            )
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe(::onLoadingStarted)
            .doAfterTerminate(view::hideLoading)
            .subscribe(
                Consumer(view::showNews),
                Consumer(view::showLoadingError)
            ).addTo(disposables)
    }

    override fun onViewReady() {
        // The load triggered when the view is ready always passes forceRefresh true.
        loadNews(forceRefresh = true)
    }
}
