package com.telmerio.vls.app.news

import mvp.BasePresenter

/**
 * Presenter contract for the news list screen.
 */
interface NewsPresenterContract : BasePresenter {
    /**
     * Load the list of news
     *
     * @param forceRefresh whether we force a refresh of the current list
     */
    fun loadNews(forceRefresh: Boolean)
}
