/*
 * Binds NewsPresenter as the presenter contract and the NewsFragment from NewsFragmentProvider as
 * the view.
 */
package com.telmerio.vls.app.news

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

@Module
@InstallIn(FragmentComponent::class)
class NewsModule {
    @Provides
    fun providePresenter(impl: NewsPresenter): NewsPresenterContract = impl

    @Provides
    fun provideView(fragment: NewsFragment): NewsView = fragment
}
