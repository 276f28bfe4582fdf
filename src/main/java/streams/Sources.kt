/*
 * second is subscribed only after first ends. A failed second fails the whole result, even when
 * first succeeded.
 */
package streams

import io.reactivex.Maybe
import io.reactivex.Single

object Sources {
    /**
     * Both sources in turn, the last answer winning; a failed [first] is skipped.
     */
    fun <T> concat(first: Single<T>, second: Single<T>): Single<T> =
        Maybe.concat(first.toMaybe().onErrorComplete(), second.toMaybe()).lastOrError()
}
