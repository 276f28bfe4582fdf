/*
 * Lets subclasses tag their streams with owned, so that dispose cancels all of them at once.
 */
package usecases

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * A use case that can drop the requests it has running.
 */
abstract class DisposableUseCase {
    private val running = CompositeDisposable()

    /**
     * clear disposes every held subscription and leaves the container usable for later ones.
     */
    fun dispose() = running.clear()

    protected fun <T> Observable<T>.owned(): Observable<T> = doOnSubscribe { running.add(it) }

    protected fun <T> Single<T>.owned(): Single<T> = doOnSubscribe { running.add(it) }
}
