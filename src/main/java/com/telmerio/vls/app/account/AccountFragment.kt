/*
 * Shows the account tab as a list of rows kept in a map by fixed ids. Each presenter callback adds
 * or replaces its own row, and the adapter then gets the whole set again. Row clicks open the
 * profile dialog, the subscription list or the offers, or the invite or sponsorship screen, or
 * they sign out with this device's id. When those screens return with RESULT_OK, the tab reloads
 * or shows the text they send back.
 */
package com.telmerio.vls.app.account

import account.AccountAdapter
import account.AccountFragmentView
import account.AccountItem
import account.AccountPresenterContract
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.domain.model.account.Alert
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import com.telmerio.vls.app.account.dialog.preferences.PreferencesDialog
import com.telmerio.vls.app.account.sponsorship.SponsorshipActivity
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.app.navigation.NavigationView
import com.telmerio.vls.app.reward.invite.InviteFriendActivity
import com.telmerio.vls.app.subscriptions.SubscriptionsActivity
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint
import deviceusecases.RegisterDevice
import formatting.TransactionFormatter
import prefs.PreferencesModule
import views.setVisible
import java.util.UUID
import javax.inject.Inject

/**
 * The home's account tab: the rows of the signed-in account, by id.
 */
@AndroidEntryPoint(BaseFragment::class)
class AccountFragment : Hilt_AccountFragment(), AccountFragmentView {

    @Inject
    lateinit var presenter: AccountPresenterContract

    /** Keeps the id of this device that sign-in registered. */
    @Inject
    lateinit var device: RegisterDevice

    /**
     * Receives the full row list on every change; there are no per-row updates.
     */
    private val adapter = AccountAdapter()
    /**
     * mutableMapOf keeps insertion order, so a replaced row keeps its place and a new row goes
     * last; the ids do not sort the rows.
     */
    private val rows = mutableMapOf<Long, AccountItem>()
    /**
     * The last account and reward shown, passed to the profile dialog; both are null until loaded.
     */
    private var account: Account? = null
    private var reward: Reward? = null
    /**
     * Set by showPeriod and cleared by showSubscriptions; it decides whether the subscription row
     * opens the list or the offers.
     */
    private var hasPeriod = false

    override fun init() {
        // The presenter must be attached here before any of the calls below reach it.
        attachPresenter(presenter, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.accountList).adapter = adapter
        // A pull reloads everything; the presenter's doFinally stops the spinner through
        // setRefreshing(false).
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { presenter.loadContent() }
        adapter.setOnItemClickListener { _, item, _ -> onRowClicked(item) }
    }

    override fun restoreState(args: Bundle?) {
        // Ignores the saved arguments and reloads from scratch every time.
        presenter.loadContent()
    }

    /** The tab needs an account: signed out, sign-in is asked. */
    override fun canGoBack() = true

    override fun onBackPressed() = navigateBack()

    private fun onRowClicked(item: AccountItem) {
        when (item.id) {
            // Gives the dialog the last account and reward, which are null if not loaded yet. Its
            // callbacks redraw the profile and reward rows with what the dialog hands back.
            PROFILE -> PreferencesDialog().apply {
                arguments = bundleOf(PreferencesModule.ARG_ACCOUNT to account, PreferencesModule.ARG_REWARD to reward)
                setCallbacks(this@AccountFragment::showAccount, this@AccountFragment::showReward)
            }.show(childFragmentManager, null)
            SUBSCRIPTION -> if (hasPeriod) showSubscriptionList() else presenter.showOffers()
            REWARD -> startActivityForResult(Intent(requireContext(), InviteFriendActivity::class.java), REQUEST_INVITE)
            SPONSORSHIP -> startActivityForResult(Intent(requireContext(), SponsorshipActivity::class.java), REQUEST_SPONSORSHIP)
            // UUID.fromString throws IllegalArgumentException if the stored device id is not in
            // UUID form.
            SIGN_OUT -> presenter.signOut(UUID.fromString(device.deviceId()))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_INVITE -> presenter.loadContent()
            // Shows the text the sponsorship screen returned under KEY_TEXT_DISPLAY, if there is
            // any.
            REQUEST_SPONSORSHIP -> data?.getStringExtra(BaseActivity.KEY_TEXT_DISPLAY)?.let { AndroidUtils.showMessage(requireContext(), it) }
        }
    }

    private fun show(item: AccountItem) {
        // Replaces the row with the same id, or adds a new one.
        rows[item.id] = item
        adapter.submitItems(rows.values.toList())
        // Any row hides the empty-state text, since the tab now has content.
        emptyState()?.setVisible(false)
    }

    private fun remove(predicate: (Long) -> Boolean) {
        // Removing keys from the keys view removes their entries from the map.
        rows.keys.removeAll(predicate)
        adapter.submitItems(rows.values.toList())
    }

    private fun emptyState() = view?.findViewById<TextView>(R.id.emptyState)

    override fun showEmptyState() {
        // Shown when no user is signed in; rows already in the list stay.
        emptyState()?.apply { setText(R.string.account_offline); setVisible(true) }
    }

    override fun showAccount(account: Account) {
        this.account = account
        // The sponsorship row is added together with the profile row, so it appears only once an
        // account has loaded.
        show(AccountItem(PROFILE, R.drawable.ic_account_profile, R.string.account_profile, account.email))
        show(AccountItem(SPONSORSHIP, R.drawable.ic_account_sponsorship, R.string.account_sponsorship))
    }

    override fun showPeriod(period: PeriodItem) {
        hasPeriod = true
        // The period's end is shown as day.month.year, separated by dots.
        val end = TransactionFormatter.formatDate(period.period.endDate, "dd.MM.yyyy")
        show(AccountItem(SUBSCRIPTION, R.drawable.ic_account_subscription, R.string.account_subscription,
            getString(R.string.account_period, period.offer.name, end)))
    }

    override fun showSubscriptions() {
        hasPeriod = false
        show(AccountItem(SUBSCRIPTION, R.drawable.ic_account_subscription, R.string.account_no_subscription,
            getString(R.string.account_see_offers)))
    }

    override fun showSubscriptionList() {
        startActivity(Intent(requireContext(), SubscriptionsActivity::class.java))
    }

    override fun showAlerts(alerts: List<Alert>) {
        // Clears every alert id from 100 up to 9999 before adding the new list, so a shorter list
        // leaves no stale rows. Alert i gets id 100 + i, so three alerts take 100, 101 and 102.
        remove { it in ALERTS until REWARD }
        alerts.forEachIndexed { i, alert -> show(AccountItem(ALERTS + i, R.drawable.ic_account_alert, R.string.account_alert, alert.message)) }
    }

    override fun showUnregisterError(error: Throwable) {
        AndroidUtils.showErrorDialog(requireContext(), error)
    }

    override fun showUnsubscribeSuccess() {
        AndroidUtils.showMessage(requireContext(), getString(R.string.account_unsubscribed))
    }

    override fun showRefreshing() = setRefreshing(true)

    /** The home goes back to its default tab, with the account tab's label redrawn. */
    override fun navigateBack() {
        (parentFragment?.parentFragment as? NavigationView)?.run { renderState(); navigateTo(getDefaultTab()) }
    }

    override fun setRefreshing(enabled: Boolean) {
        // The null checks skip this call once the view is gone.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = enabled
    }

    override fun showProgress() = super.showLoading()

    override fun hideProgress() = super.hideLoading()

    override fun showLoadingError(error: Throwable) {
        // Puts the error's message in the empty-state text; rows already shown stay.
        emptyState()?.apply { text = AndroidUtils.messageOf(context, error); setVisible(true) }
    }

    override fun showReward(reward: Reward) {
        this.reward = reward
        show(AccountItem(REWARD, R.drawable.ic_account_reward, R.string.account_reward,
            getString(R.string.account_points, reward.points)))
    }

    override fun hideRewards() {
        // Clears the reward too, so the profile dialog no longer receives it.
        reward = null
        remove { it == REWARD }
    }

    override fun showSignOut() {
        show(AccountItem(SIGN_OUT, R.drawable.ic_account_sign_out, R.string.account_sign_out))
    }

    companion object {
        /**
         * Fixed row ids, matched in onRowClicked. They are not positions in the list.
         */
        const val PROFILE = 0L
        const val SUBSCRIPTION = 1L
        /** Alerts take the ids from here up to [REWARD]. */
        const val ALERTS = 100L
        const val REWARD = 10_000L
        const val SPONSORSHIP = 10_001L
        const val SIGN_OUT = 10_002L
        /**
         * Tell the two child screens' results apart in onActivityResult.
         */
        private const val REQUEST_INVITE = 18001
        private const val REQUEST_SPONSORSHIP = 18002
    }
}
