package com.telmerio.vls.app.news

/**
 * Binds the presenter and uses the fragment as the view.
 */
class NewsModule {
    fun providePresenter(impl: NewsPresenter): NewsPresenterContract = impl

    fun provideView(fragment: NewsFragment): NewsView = fragment
}
