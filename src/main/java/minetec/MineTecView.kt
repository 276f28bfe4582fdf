/*
 * Screen contract for MineTec checkout: loading, errors, completion, showing a URL and navigating
 * back.
 */
package minetec

import mvp.BaseView

interface MineTecView : BaseView<MineTecActions> {

    fun showError(error: Throwable)

    fun showLoading()

    fun hideLoading()

    fun showCheckoutComplete()

    fun showUrl(url: String)

    fun navigateBack()
}
