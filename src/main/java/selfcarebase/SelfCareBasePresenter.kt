/*
 * Subclasses share one load. It needs a signed-in account, runs LoadSubscriptionDetailsUseCase for
 * a period and delivers the statuses to the view on the main thread. Each subscription goes into
 * disposables.
 */
package selfcarebase

import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.domain.accounts.AccountsException
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import usecases.LoadSubscriptionDetailsUseCase

/**
 * Loads a period's statuses for the view: loaded, then changed.
 */
abstract class SelfCareBasePresenter(
    open val view: OfferBaseView,
    open val useCases: SelfCareBaseUseCases,
    protected val schedulers: SchedulerProvider,
    protected val accountManager: AccountManager
) : SelfCareBasePresenterContract {

    override val disposables = CompositeDisposable()

    override fun loadSubscriptionDetails(period: PeriodItem) {
        // When signed out, the view gets an Unauthenticated error at once, no request starts and
        // no loading is shown.
        val userId = accountManager.userId ?: return view.showError(AccountsException.Unauthenticated())
        useCases.loadSubscriptionDetails.execute(LoadSubscriptionDetailsUseCase.Params(userId, period))
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showLoading() }
            .doFinally { view.hideLoading() }
            .subscribe({
                // onStatusLoaded always gets true here. doFinally runs hideLoading only after both
                // of these calls have returned.
                view.onStatusLoaded(true, it.statuses)
                view.onSubscriptionStatusChanged(it.statuses, it.periodItem)
            }, view::showError)
            .addTo(disposables)
    }
}
