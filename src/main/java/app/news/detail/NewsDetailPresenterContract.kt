/*
 * Adds one read-only news property to the base presenter contract.
 */
package app.news.detail

import com.telmerio.cyclocity.vls.domain.model.news.News
import mvp.BasePresenter

/**
 * Exposes to the view the single news item the presenter was built with.
 */
interface NewsDetailPresenterContract : BasePresenter {
    val news: News
}
