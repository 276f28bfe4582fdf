/*
 * Memoizes Rx sources in one process-wide map, shared by the Single and Completable versions and
 * keyed by the caller's string.
 */
package caching

import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

private val kept = ConcurrentHashMap<String, Any>()

/**
 * Keeps the result of the first subscription under [key] for later ones; [refresh] drops it and
 * asks again. A failure is not kept.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Single<T>.cache(key: String, refresh: Boolean): Single<T> {
    if (refresh) kept.remove(key)
    // getOrPut builds the cached wrapper only when the key is absent, and a key already holding a
    // Completable fails this cast.
    return kept.getOrPut(key) { doOnError { kept.remove(key) }.cache() } as Single<T>
}

fun Completable.cache(key: String, refresh: Boolean): Completable {
    if (refresh) kept.remove(key)
    return kept.getOrPut(key) { doOnError { kept.remove(key) }.cache() } as Completable
}
