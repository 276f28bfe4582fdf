/*
 * Declares loading the contract's news, letting the caller choose between a new request and the
 * news loaded last.
 */
package domain

import com.telmerio.cyclocity.vls.domain.model.news.News
import io.reactivex.Single

/**
 * Loads the news of the contract.
 */
interface LoadNewsUseCase {
    /**
     * @param forceRefresh whether to ask the back end again instead of giving the news loaded last
     */
    data class Params(val forceRefresh: Boolean)

    fun execute(params: Params): Single<List<News>>
}
