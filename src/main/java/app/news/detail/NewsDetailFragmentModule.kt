package app.news.detail

import androidx.fragment.app.Fragment
import com.telmerio.vls.app.news.details.NewsDetailFragment
import news.LoadNewsUseCase

object NewsDetailFragmentModule {

    /**
     * The getter returns the same injected instance on every access.
     */
    fun provideLoadNewsProvider(loadNews: LoadNewsUseCase) = object : LoadNewsProvider {
        override val loadNews: LoadNewsUseCase
            get() = loadNews
    }

    /**
     * Throws ClassCastException for any other fragment type.
     */
    fun asNewsDetailFragment(fragment: Fragment): NewsDetailFragment =
            fragment as NewsDetailFragment
}
