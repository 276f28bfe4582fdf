/*
 * Loads the news list once the view is ready and hands it to the view on the main thread. The
 * view's progress indicator is shown while the load runs.
 */
package com.telmerio.vls.app.news.details

import app.news.detail.LoadNewsProvider
import app.news.detail.NewsDetailPresenterContract
import app.news.detail.NewsDetailView
import com.telmerio.cyclocity.vls.domain.model.news.News
import domain.LoadNewsUseCase
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import javax.inject.Inject

/**
 * Shows every news item, the view starting at [news], the one that was opened.
 */
class NewsDetailPresenter @Inject constructor(
    private val view: NewsDetailView,
    override val news: News,
    private val provider: LoadNewsProvider,
    private val schedulers: SchedulerProvider
) : NewsDetailPresenterContract {

    /**
     * Holds the load's subscription; disposing it ends a load still in progress.
     */
    override val disposables = CompositeDisposable()

    override fun onViewReady() {
        // Progress shows at subscription and hides after either result; errors go to showError.
        provider.loadNews
            .execute(LoadNewsUseCase.Params(forceRefresh = false))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showProgress() }
            .doAfterTerminate(view::hideProgress)
            .subscribe(view::showNews, view::showError)
            .addTo(disposables)
    }
}
