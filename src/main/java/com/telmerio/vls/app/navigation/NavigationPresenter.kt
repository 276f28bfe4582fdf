/*
 * Presenter behind the navigation screen that checks the app version against the sign-in contract,
 * turns push notifications into navigation and dialogs, and resolves tab indices. Every visible
 * effect goes through NavigationView. Notification content arrives as a raw map, and only ride-end
 * events convert it with Jackson.
 */
package com.telmerio.vls.app.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.fasterxml.jackson.databind.ObjectMapper
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.messages.notification.TripEndedNotification
import com.telmerio.cyclocity.vls.domain.messages.model.notification.NotificationType
import com.telmerio.vls.bruxelles.R
import config.AppVersion
import config.SignInBehavior
import dates.compareDays
import io.reactivex.disposables.CompositeDisposable
import logging.Logger
import mapper.TripMapper
import scheduling.SchedulerProvider
import java.util.Calendar
import javax.inject.Inject

class NavigationPresenter @Inject constructor(
    val view: NavigationView,
    private val useCases: NavigationUseCases,
    private val behavior: SignInBehavior,
    private val accountManager: AccountManager,
    private val jacksonMapper: ObjectMapper,
    private val schedulers: SchedulerProvider,
    private val logger: Logger
) : NavigationPresenterContract, LifecycleEventObserver {

    override val disposables: CompositeDisposable = CompositeDisposable()

    private val tripMapper = TripMapper

    /**
     * Only ON_STOP has an effect, calling dispose(); every other event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = when (event) {
        Lifecycle.Event.ON_STOP -> dispose()
        else -> {}
    }

    override fun checkVersion(versionCode: Int, showDialog: Boolean, showToast: Boolean) {
        // With no minimum version in the contract, neither prompt is shown, whatever the flags.
        val minimumRequiredVersion = behavior.contract.versionPolicy.minimumVersion ?: return
        val currentVersion = AppVersion.fromCode(versionCode)

        // A version below the minimum forces an update when showDialog is set. An equal or higher
        // version gets the optional prompt only when showToast is set.
        if (currentVersion < minimumRequiredVersion) {
            if (showDialog) view.showForcedUpdate()
        } else if (showToast) {
            view.showOptionalUpdate()
        }
    }

    override fun handleNotification(type: NotificationType?, content: Map<String, Any?>) {
        // A null or unlisted type reaches the else branch and does nothing.
        when (type) {
            NotificationType.LONG_TRIP -> {
                logger.logLongTrip(true)
                view.navigateTo(R.id.nav_map)
            }
            NotificationType.RIDE_START -> {
                logger.logRideStart(true)
                view.navigateTo(view.getDefaultTab())
            }
            NotificationType.RIDE_END -> {
                logger.logRideEnd(true)
                view.navigateTo(view.getDefaultTab())

                // A failed conversion yields null, so a malformed payload still navigates to the
                // default tab but shows no dialog.
                val notification: TripEndedNotification? = try {
                    // try to parse notification as TripEndedNotification
                    jacksonMapper.convertValue(content, TripEndedNotification::class.java)
                } catch (e: IllegalArgumentException) {
                    null
                }

                if (notification != null) {
                    val today = Calendar.getInstance()
                    val ratingExpirationDate = notification.ratingExpirationDate
                    // A negative compareDays result against today shows the expired dialog and
                    // returns before the trip-ended one; a missing expiry date never counts as
                    // expired.
                    if (ratingExpirationDate != null && ratingExpirationDate.compareDays(today) < 0) {
                        view.showRatingExpired()
                        return
                    }

                    view.showTripEnded(
                       tripMapper.toDomain(notification)
                    )
                }
            }
            else -> {}
        }
    }

    fun updateState() {
        view.renderState()
    }

    /**
     * The terms dialog is requested first, and state is rendered whether or not terms were
     * accepted.
     */
    override fun onViewReady() {
        if (!view.hasAcceptedTerms()) {
            view.showTermsDialog()
        }

        updateState()
    }

    override fun navigateTo(index: Int) {
        // Index 0 keeps the current tab, falling back to the default tab when that is also 0.
        // Example: navigateTo(0) with current tab 0 gives getDefaultTab(), and with current tab 4
        // gives 4; navigateTo(7) gives 7.
        val targetId: Int = if (index == 0) {
            val currentIndex = view.getCurrentTab()
            if (currentIndex == 0) {
                view.getDefaultTab()
            } else {
                currentIndex
            }
        } else {
            index
        }

        view.navigateTo(targetId)
    }

    override fun showContract() {
        // Uses the same condition as checkVersion: the contract is shown only when a minimum
        // version is set.
        if (behavior.contract.versionPolicy.minimumVersion != null) {
            view.showContract()
        }
    }

    override fun onPeriodicUpdate(period: Long, delay: Long) {
        // period and delay are ignored; each call only asks the view to refresh.
        view.refreshData()
    }

    override fun hasAccount(): Boolean {
        return accountManager.account != null
    }

    override fun onRefresh() = view.showRefresh()

}
