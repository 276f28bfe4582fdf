/*
 * Drives a screen's base behaviour from its Android lifecycle. Once registered as an observer, it
 * maps lifecycle events to methods that attach the account manager, load the account id, settle
 * the authentication state and start or show the screen. Connectivity watching is built on create
 * only when the view asks for it, bound on resume and unbound on pause. Rx results are observed on
 * the main scheduler, and their subscriptions are collected in the shared disposables.
 */
package com.telmerio.vls.app.base

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.VLSApplication
import com.novoda.merlin.Merlin
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import scheduling.SchedulerProvider
import usecase.Authenticate

class BasePresenter(
    val view: BaseView,
    val state: PresenterState,
    val useCases: UseCases,
    val context: Context,
    private val accountManager: AccountManager,
    private val schedulers: SchedulerProvider
) : LifecyclePresenter, LifecycleEventObserver {

    override val disposables = CompositeDisposable()

    // The first connectivity callback after binding is not forwarded to the view.
    private var connected: Boolean = false
    /**
     * Stays null unless the view asked for connectivity in onCreate, in which case the resume and
     * pause steps do nothing.
     */
    private var connectivity: Merlin? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // ON_DESTROY and ON_ANY fall through and are ignored.
        when (event) {
            Lifecycle.Event.ON_CREATE -> onCreate()
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> Unit
        }
    }

    fun onCreate() {
        if (view.shouldListenConnectivity()) {
            connectivity = Merlin.Builder().withAllCallbacks().withLogging(false).build(context)
        }
    }

    fun onResume() {
        VLSApplication.instance.setCurrentView(view)
        connectivity?.let { this@BasePresenter.registerConnectivity(it) }
    }

    /**
     * Runs on each start and on a restarting back press. The account id load, on success or
     * failure, always ends in checkAccountState.
     */
    override fun onStart() {
        if (view is Activity)
            accountManager.attach(view)

        loadAccountId()
    }

    /**
     * When restart is true, the whole start sequence reruns instead of leaving the screen.
     */
    override fun handleBackPressed(restart: Boolean) {
        when {
            restart -> this.onStart()
            view.canGoBack() -> view.onBackPressed()
            else -> Unit
        }
    }

    fun onPause() {
        connectivity
            ?.let { this@BasePresenter.unregisterConnectivity(it) }
    }

    override fun onStop() {
        super<LifecyclePresenter>.onStop()
        when (view) {
            is Activity -> accountManager.detach(view)
        }
        view.hideLoading()
    }

    /**
     * Copies the authenticator's current state into the shared presenter state, then picks one
     * path. For example, a view that can go back, is not authenticated and is online asks for
     * login, while the same view offline goes on to prepare or initBehavior.
     */
    fun checkAccountState() {
        val authParams = Authenticate.AuthParams(state.state)
        when {
            useCases.authenticate(authParams) -> view.setLoggedIn(false)
            else -> Unit
        }
        state.state = useCases.authenticate.currentState()

        when {
            view.canGoBack() && !useCases.authenticate.currentState().isAuthenticated() && isNetworkAvailable() -> showAuthentication()
            !view.isBehaviorShown() && useCases.initBehavior.isInitialized() -> view.prepare()
            else -> initBehavior()
        }
    }

    /**
     * Loading shows on subscribe and hides in doFinally, so it is hidden on success, on error and
     * on disposal alike.
     */
    fun initBehavior() {
        useCases.initBehavior
            .execute()
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showLoading() }
            .doFinally { view.hideLoading() }
            .subscribe({ view.prepare() }, { view.showError(it) })
            .apply {
                addTo(disposables)
            }
    }

    fun showAuthentication() {
        when (view) {
            is Activity -> accountManager.requestLogin(view)
            is Fragment -> accountManager.requestLoginFromFragment(view)
            else -> Unit
        }
    }

    private fun loadAccountId() {
        // Both outcomes call checkAccountState, so a failed id load still settles the screen
        // before the error is shown.
        useCases.getAccountId
            .execute()
            .observeOn(schedulers.mainThreadScheduler)
            .subscribe({ checkAccountState() }, { checkAccountState(); view.showError(it) })
            .apply { addTo(disposables) }
    }

    private fun unregisterConnectivity(merlin: Merlin) {
        merlin.unbind()
        // Resetting the flag means each later resume again holds back its first connectivity
        // callback.
        connected = false
    }

    private fun registerConnectivity(merlin: Merlin) {
        merlin.bind()
        merlin.registerConnectable { this.onConnected(); }
        merlin.registerDisconnectable { this.onConnectionLost(); }
    }

    private fun onConnected() {
        if (connected) {
            view.runOnUiThread(Runnable { view.onConnected() })
        }
        connected = true
    }

    private fun onConnectionLost() {
        if (connected) {
            view.runOnUiThread(Runnable { view.onDisconnect() })
        }
        connected = true
    }

    /**
     * Reads the network from the application context rather than from Merlin, so it works even
     * when connectivity is not watched.
     */
    fun isNetworkAvailable(): Boolean =
        AndroidUtils.isOnline(context.applicationContext)
}
