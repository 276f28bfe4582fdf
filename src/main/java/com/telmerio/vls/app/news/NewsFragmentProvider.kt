/*
 * Fragment-component bindings for news. The host Fragment is cast to NewsFragment,
 * LoadNewsUseCaseImpl serves as LoadNewsUseCase, and that use case is wrapped in a private
 * NewsUseCases implementation that returns it.
 */
package com.telmerio.vls.app.news

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import data.LoadNewsUseCaseImpl
import domain.LoadNewsUseCase

@Module
@InstallIn(FragmentComponent::class)
object NewsFragmentProvider {
    @Provides
    fun asNewsFragment(fragment: Fragment) = fragment as NewsFragment

    @Provides
    fun provideLoadNews(impl: LoadNewsUseCaseImpl): LoadNewsUseCase {
        return impl
    }

    @Provides
    fun provideUseCases(loadNews: LoadNewsUseCase): NewsUseCases {
        return NewsUseCasesImpl(loadNews)
    }

    private class NewsUseCasesImpl(
        private val loadNews: LoadNewsUseCase
    ) : NewsUseCases {

        override fun getLoadNews(): LoadNewsUseCase {
            return loadNews
        }
    }
}
