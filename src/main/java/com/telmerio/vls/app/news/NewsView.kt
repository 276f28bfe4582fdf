package com.telmerio.vls.app.news

import mvp.BaseView
import com.telmerio.cyclocity.vls.domain.model.news.News

/**
 * Implemented by NewsFragment, which NewsModule binds as this view.
 */
interface NewsView : BaseView<NewsPresenterContract> {
    /**
     * Show the list of news
     *
     * @param news list of news
     */
    fun showNews(news: List<News>)

    /**
     * Show error during the loading of the news
     *
     * @param error [Throwable] error
     */
    fun showLoadingError(error: Throwable)

    /**
     * Show loading indicator
     */
    fun showLoading()

    /**
     * Hide loading indicator
     */
    fun hideLoading()
}
