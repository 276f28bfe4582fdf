package minetec

import mvp.BasePresenter
import zn.a_2

interface MineTecActions : BasePresenter {

    /**
     * The two flags describe how checkout was entered.
     */
    fun startCheckout(orphan: Boolean, comeFromSelfcare: Boolean): a_2

    /**
     * Decides for each URL whether the presenter handles it rather than loading it in place.
     */
    fun shouldOverrideUrl(url: String): Boolean
}
