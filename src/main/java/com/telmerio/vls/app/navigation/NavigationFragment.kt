/*
 * Runs the home screen. Its bottom bar uses menu ids that are also destination ids of the nav
 * graph, and the bar and the NavHostFragment are kept in sync in both directions. A presenter
 * decides which tab, dialogs and notification to show. restoreState starts the presenter once the
 * behaviour is loaded, onStart adds a periodic update, and the view methods draw what the
 * presenter asks for: terms, updates, trip summaries and the contract name. Acceptance of the
 * terms is stored in private preferences.
 */
package com.telmerio.vls.app.navigation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telmerio.cyclocity.vls.domain.messages.model.notification.NotificationType
import com.telmerio.cyclocity.vls.domain.messages.model.notification.TripEndedNotification
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.bruxelles.R
import config.SignInBehavior
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The home: a tab bar over the selected tab's content, a NavHostFragment on the graph nav_graph.
 */
@AndroidEntryPoint(BaseFragment::class)
class NavigationFragment : Hilt_NavigationFragment(), NavigationView {

    @Inject
    lateinit var presenter: NavigationPresenterContract

    @Inject
    lateinit var behavior: SignInBehavior

    /**
     * Set in onViewCreated, so any method that touches the bar needs the view.
     */
    private lateinit var bottomNavigation: BottomNavigationView

    /** 0 until a tab is shown. */
    private var currentTab = 0

    /**
     * Read on each use, so it needs a fragment attached to its context.
     */
    private val preferences
        get() = requireContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun init() {
        attachPresenter(presenter, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_navigation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomNavigation = view.findViewById(R.id.bottom_navigation)
        // Selecting a tab records it and shows its screen, and returning true marks the item.
        // Selecting the tab already shown pops back to that tab's screen and asks the presenter to
        // refresh.
        bottomNavigation.setOnItemSelectedListener {
            // Kept so the presenter can read the current tab.
            currentTab = it.itemId
            showTab(it.itemId)
            true
        }
        // A tab shown again leaves the screens opened over it.
        bottomNavigation.setOnItemReselectedListener { navController.popBackStack(it.itemId, false); presenter.onRefresh() }
        // The launching extras are the arguments of the start screen, the map.
        navController.setGraph(R.navigation.nav_graph, requireActivity().intent.extras)
        // The tab of the screen shown is marked; a screen without a tab is the map's.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            (bottomNavigation.menu.findItem(destination.id) ?: bottomNavigation.menu.findItem(R.id.nav_map)).isChecked = true
        }
    }

    /**
     * Looks the host up on each use; it must be the child fragment with id navigation_content.
     */
    private val navController
        get() = (childFragmentManager.findFragmentById(R.id.navigation_content) as NavHostFragment).navController

    /**
     * Runs once the behaviour is loaded: terms, the tab asked for, the version gate, the contract
     * and the notification that opened the app.
     */
    override fun restoreState(args: Bundle?) {
        val intent = requireActivity().intent
        presenter.onViewReady()
        // An intent without the extra passes 0, the same value currentTab holds before any tab is
        // shown.
        presenter.navigateTo(intent.getIntExtra(EXTRA_SELECTED_NAVIGATION_ITEM, 0))
        presenter.checkVersion(versionCode(), true, false)
        presenter.showContract()
        val extras = intent.extras
        // Every extra becomes an entry of a key-to-value map, the type extra included; an intent
        // without extras gives an empty map.
        val content = extras?.keySet()?.associateWith { extras.get(it) }.orEmpty()
        // A type extra that is not a NotificationType makes this cast throw; a missing one passes
        // null.
        presenter.handleNotification(intent.getSerializableExtra(EXTRA_NOTIFICATION_TYPE) as NotificationType?, content)
    }

    override fun onStart() {
        super.onStart()
        // Fires every 5 minutes on the main thread, the first time 5 minutes after start, for as
        // long as presenter.disposables keeps the subscription.
        Observable.interval(UPDATE_PERIOD_MINUTES, TimeUnit.MINUTES, schedulers.mainThreadScheduler)
            .subscribe { presenter.onPeriodicUpdate(UPDATE_PERIOD_MINUTES, UPDATE_PERIOD_MINUTES) }
            .addTo(presenter.disposables)
    }

    /**
     * Shows the tab's screen when the graph holds one; otherwise the tab is only marked.
     */
    private fun showTab(id: Int) {
        // Menu ids are destination ids. For a tab with no destination the method returns here, and
        // the bar has already marked the item.
        if (navController.graph.findNode(id) == null) return
        // Pops back to the start destination, the map, and keeps it there. If the tab's screen is
        // already on top, it is reused. For example, tab A followed by tab B leaves the stack as
        // map, then B.
        val options = NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(navController.graph.startDestinationId, false).build()
        navController.navigate(id, null, options)
    }

    /**
     * The deprecated int version code, read from the installed package.
     */
    @Suppress("DEPRECATION")
    private fun versionCode() =
        requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionCode

    /**
     * Setting selectedItemId runs the bar's selection listener, which shows the screen.
     */
    override fun navigateTo(targetId: Int) {
        currentTab = targetId
        bottomNavigation.selectedItemId = targetId
    }

    override fun getDefaultTab() = R.id.nav_map

    override fun getCurrentTab() = currentTab

    /**
     * False until the accept button of the terms dialog has been pressed once.
     */
    override fun hasAcceptedTerms() = preferences.getBoolean(KEY_TERMS_ACCEPTED, false)

    /**
     * The dialog can't be cancelled, so only accept closes it, and accepting stores the flag that
     * hasAcceptedTerms reads.
     */
    override fun showTermsDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.terms_title)
            .setMessage(R.string.terms_message)
            .setCancelable(false)
            .setPositiveButton(R.string.terms_accept) { _, _ ->
                preferences.edit().putBoolean(KEY_TERMS_ACCEPTED, true).apply()
            }
            .show()
    }

    /**
     * The dialog can't be cancelled, and its only button finishes the activity.
     */
    override fun showForcedUpdate() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.update_title)
            .setMessage(R.string.update_forced)
            .setCancelable(false)
            .setPositiveButton(R.string.update_close) { _, _ -> requireActivity().finish() }
            .show()
    }

    override fun showOptionalUpdate() {
        Toast.makeText(requireContext(), R.string.update_optional, Toast.LENGTH_LONG).show()
    }

    /**
     * Uses the same title as the trip summary, and OK only closes it.
     */
    override fun showRatingExpired() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.trip_ended_title)
            .setMessage(R.string.rating_expired)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Reads the name from the loaded behaviour, so it shows the contract that is current when
     * called.
     */
    override fun showContract() {
        requireBaseActivity().supportActionBar?.subtitle = behavior.contract.name
    }

    /**
     * A null notification shows nothing. Missing station names show empty, and a missing duration
     * shows 0.
     */
    override fun showTripEnded(notification: TripEndedNotification?) {
        notification ?: return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.trip_ended_title)
            .setMessage(
                getString(
                    R.string.trip_ended_summary,
                    notification.startStationName.orEmpty(),
                    notification.endStationName.orEmpty(),
                    notification.durationMinutes ?: 0L
                )
            )
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * The account tab reads "Sign in" while there is no account.
     */
    override fun renderState() {
        bottomNavigation.menu.findItem(R.id.nav_account)
            .setTitle(if (presenter.hasAccount()) R.string.nav_account else R.string.nav_sign_in)
    }

    override fun showRefresh() {
        refreshData()
    }

    /**
     * Reloads the behaviour from the back end, then shows it again.
     */
    override fun refreshData() {
        // Results come back on the main thread. On failure, showErrorDialog runs instead, and
        // neither the tab label nor the contract is redrawn.
        useCases.initBehavior.execute()
            .observeOn(schedulers.mainThreadScheduler)
            .subscribe({
                renderState()
                presenter.showContract()
            }, ::showErrorDialog)
            .addTo(presenter.disposables)
    }

    companion object {
        const val EXTRA_SELECTED_NAVIGATION_ITEM = "EXTRA_SELECTED_NAVIGATION_ITEM"
        const val EXTRA_NOTIFICATION_TYPE = "type"
        /**
         * Used both as the interval and as the two values passed to onPeriodicUpdate.
         */
        const val UPDATE_PERIOD_MINUTES = 5L
        private const val PREFERENCES = "navigation"
        private const val KEY_TERMS_ACCEPTED = "terms_accepted"
    }
}
