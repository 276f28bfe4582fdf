/*
 * Callbacks the news-detail presenter drives: listing news, toggling progress and displaying
 * errors.
 */
package app.news.detail

import com.telmerio.cyclocity.vls.domain.model.news.News
import mvp.BaseView

interface NewsDetailView : BaseView<NewsDetailPresenterContract> {
    fun showNews(news: List<News>)
    fun showProgress()
    fun showError(throwable: Throwable)
    fun hideProgress()
}
