/*
 * Presenter contract for MineTec checkout: a checkout start returned as a Completable and a check
 * on whether a URL is overridden.
 */
package minetec

import io.reactivex.Completable
import mvp.BasePresenter

interface MineTecActions : BasePresenter {

    fun startCheckout(orphan: Boolean, comeFromSelfcare: Boolean): Completable

    fun shouldOverrideUrl(url: String): Boolean
}
