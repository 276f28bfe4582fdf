/*
 * Supplies the news-detail screen's objects: the News read from the NewsDetailActivity intent, the
 * NewsDetailFragment as its NewsDetailView, and NewsDetailPresenter as
 * NewsDetailPresenterContract.
 */
package app.news.detail

import app.intent.getNews
import com.telmerio.cyclocity.vls.domain.model.news.News
import com.telmerio.vls.app.news.details.NewsDetailActivity
import com.telmerio.vls.app.news.details.NewsDetailFragment
import com.telmerio.vls.app.news.details.NewsDetailPresenter
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/**
 * Defines the bindings for the [NewsDetailActivity].
 */
@Module
@InstallIn(FragmentComponent::class)
class NewsDetailModule {

    @Provides
    fun provideNews(activity: NewsDetailActivity): News {
        // The unchecked cast throws if getNews() returns null or a non-News value.
        return activity.intent.getNews() as News
    }

    @Provides
    fun provideView(fragment: NewsDetailFragment): NewsDetailView = fragment

    @Provides
    fun providePresenter(impl: NewsDetailPresenter): NewsDetailPresenterContract = impl
}
