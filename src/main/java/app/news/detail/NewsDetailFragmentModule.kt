/*
 * Fragment-scoped Hilt bindings that wrap the injected LoadNewsUseCase in a LoadNewsProvider and
 * expose the host Fragment as NewsDetailFragment.
 */
package app.news.detail

import androidx.fragment.app.Fragment
import com.telmerio.vls.app.news.details.NewsDetailFragment
import domain.LoadNewsUseCase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

@Module
@InstallIn(FragmentComponent::class)
object NewsDetailFragmentModule {

    @Provides
    fun provideLoadNewsProvider(loadNews: LoadNewsUseCase): LoadNewsProvider = object : LoadNewsProvider {
        override val loadNews: LoadNewsUseCase
            get() = loadNews
    }

    /**
     * Throws ClassCastException when the component's fragment is any other Fragment subclass.
     */
    @Provides
    fun asNewsDetailFragment(fragment: Fragment): NewsDetailFragment =
            fragment as NewsDetailFragment
}
