/*
 * Takes the first isCurrent item in the order that LoadSubscriptions returns. With none, the Maybe
 * completes empty instead of failing, and a failed load fails the Maybe.
 */
package subscriptions

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import domain.LoadSubscriptions
import io.reactivex.Maybe
import java.util.UUID
import javax.inject.Inject

/**
 * The account's current period, if it has one.
 */
class LoadSubscription @Inject constructor(private val loadSubscriptions: LoadSubscriptions) {
    fun execute(userId: UUID): Maybe<PeriodItem> = loadSubscriptions.execute(LoadSubscriptions.Params(userId))
        .flatMapMaybe { items -> items.firstOrNull { it.isCurrent }?.let { Maybe.just(it) } ?: Maybe.empty() }
}
