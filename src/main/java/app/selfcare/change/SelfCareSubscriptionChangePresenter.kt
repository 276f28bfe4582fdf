/*
 * Loads the offer of a chosen subscription period and shows it on SelfCareOfferView, or an
 * Unauthenticated error when no account is signed in. Loading shows on subscribe, hides when the
 * stream ends or is disposed, and each subscription joins the base presenter's disposables.
 */
package app.selfcare.change

import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import javax.inject.Inject
import offer.GetOfferUseCase
import selfcarebase.SelfCareBasePresenter

class SelfCareSubscriptionChangePresenter @Inject constructor(
        view: SelfCareOfferView,
        useCases: SelfCareSubscriptionChangeUseCases,
        schedulers: SchedulerProvider,
        accountManager: AccountManager
) : SelfCareBasePresenter(view, useCases, schedulers, accountManager), SelfCareSubscriptionChangePresenterContract {
    /**
     * Redeclared with narrower types so showOffer and getOffer are reachable without casts.
     */
    override val view: SelfCareOfferView = view
    override val useCases: SelfCareSubscriptionChangeUseCases = useCases

    override fun showSubscriptionStatuses(subscriptionStatus: List<SubscriptionStatus>, period: PeriodItem) {
        when {
            accountManager.account == null -> {
                view.showError(AccountsException.Unauthenticated())
            }
            else -> {
                // Only the period's offer id is read to build the request parameters.
                GetOfferUseCase.Params(period.offer.id, false)
                        .let {
                            // Results are delivered on the main-thread scheduler, so doFinally's
                            // hideLoading and the success and error callbacks run there.
                            useCases.getOffer
                                    .execute(it)
                                    .observeOn(schedulers.mainThreadScheduler)
                                    .doOnSubscribe(this::onSubscribeStarted)
                                    .doFinally(view::hideLoading)
                                    .subscribe(this::onOfferReceived, view::showError)
                        }
                        .addTo(disposables)
            }
        }
    }

    private fun onSubscribeStarted(disposable: Disposable) {
        view.showLoading()
    }

    private fun onOfferReceived(offer: Offer) {
        view.showOffer(offer)
    }
}
