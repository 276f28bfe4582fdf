/*
 * Serves news as a Single from one app-wide instance, so the cached list lives as long as that
 * instance.
 */
package data

import android.content.Context
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.model.news.News
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.qualifiers.ApplicationContext
import domain.LoadNewsUseCase
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Fetches the news of this build's contract from the back end, and keeps the last list for loads
 * that don't force a refresh.
 */
@Singleton
class LoadNewsUseCaseImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: VlsApi
) : LoadNewsUseCase {

    /**
     * Null until the first successful fetch; one list is kept for the whole contract, not one per
     * params.
     */
    private var loaded: List<News>? = null

    override fun execute(params: LoadNewsUseCase.Params): Single<List<News>> {
        val last = loaded
        // Example: the first call fetches; a later call with forceRefresh false returns the cached
        // list at once; forceRefresh true always fetches.
        if (!params.forceRefresh && last != null) return Single.just(last)
        // The cache is replaced only on success, so a failed refresh leaves the previous list for
        // later loads that are not forced.
        return api.getNews(context.getString(R.string.contract_name))
            .doOnSuccess { loaded = it }
    }
}
