package app.news.detail

import app.intent.getNews
import com.telmerio.cyclocity.vls.domain.model.news.News
import com.telmerio.vls.app.news.details.NewsDetailActivity
import com.telmerio.vls.app.news.details.NewsDetailFragment
import com.telmerio.vls.app.news.details.NewsDetailPresenter

/**
 * Defines the bindings for the [NewsDetailActivity].
 */
class NewsDetailModule {

    /**
     * Throws if the intent carries no News, so the activity must be started with one.
     */
    fun provideNews(activity: NewsDetailActivity): News {
        val intent = activity.intent
        return intent.getNews() as News
    }

    /**
     * The fragment itself acts as the view.
     */
    fun provideView(fragment: NewsDetailFragment): NewsDetailView = fragment

    fun providePresenter(impl: NewsDetailPresenter): NewsDetailPresenterView = impl
}
