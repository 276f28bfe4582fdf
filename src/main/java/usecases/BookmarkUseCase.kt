/*
 * Adds or removes a station bookmark for the signed-in account, and records the new state in
 * isBookmarked once the server confirms it.
 */
package usecases

import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.station.Station
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Adds the station to the signed-in account's bookmarks, or removes it.
 */
class BookmarkUseCase @Inject constructor(private val api: VlsApi, private val accountManager: AccountManager) {

    class BookmarkInput(val station: Station, val isBookmarked: Boolean)

    /**
     * Changes only after the server call completes; a failed call, or one never subscribed to,
     * leaves it as it was.
     */
    var isBookmarked = false

    fun execute(input: BookmarkInput): Completable {
        val userId = accountManager.userId ?: return Completable.error(AccountsException.Unauthenticated())
        val number = input.station.number
        // True in the input adds the bookmark, false removes it.
        return (if (input.isBookmarked) api.addBookmark(userId, number) else api.removeBookmark(userId, number))
            .doOnComplete { isBookmarked = input.isBookmarked }
    }
}
