package com.telmerio.vls.app.news

import androidx.fragment.app.Fragment
import data.LoadNewsUseCaseImpl
import domain.LoadNewsUseCase

object NewsFragmentProvider {
    /**
     * Throws ClassCastException when the fragment is not a NewsFragment.
     */
    fun asNewsFragment(fragment: Fragment) = fragment as NewsFragment

    fun provideLoadNews(impl: LoadNewsUseCaseImpl): LoadNewsUseCase {
        return impl
    }

    /**
     * Wraps the use case so the presenter reaches it through NewsUseCases.
     */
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
