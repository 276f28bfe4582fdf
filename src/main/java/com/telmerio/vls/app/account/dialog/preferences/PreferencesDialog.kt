/*
 * Shows a dialog of notification and bonus switches, sends each toggle to the injected presenter
 * and redraws the switches from the account, reward and contract the presenter pushes back. The
 * presenter is attached in onAttach. onViewCreated sets the layout, has the presenter draw the
 * current state, and only then installs the listeners. A toggle becomes an AccountPatch or
 * RewardUpdate request; when it finishes the presenter calls updateView, plus onAccountUpdated or
 * onRewardUpdated on success, which forward to the callbacks given to setCallbacks. Views are
 * found through a per-id cache that onDestroyView empties.
 */
package com.telmerio.vls.app.account.dialog.preferences

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import accountpatch.AccountPatch
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.app.base.BaseDialogFragment
import config.Contract
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import prefs.PreferencesPresenterContract
import prefs.PreferencesView
import rewardupdate.RewardUpdate
import views.setVisible

@AndroidEntryPoint(BaseDialogFragment::class)
class PreferencesDialog : Hilt_PreferencesDialog(), PreferencesView {

    @Inject
    lateinit var presenter: PreferencesPresenterContract

    override fun onAttach(context: Context) {
        // super.onAttach must come first: the Hilt-generated parent injects presenter there, so
        // reading the lateinit presenter earlier would throw.
        super.onAttach(context)
        attachPresenter(presenter, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout has to be in place before the presenter draws state, because updateView finds
        // every switch by id in this fragment's view.
        setDialogLayout(R.layout.dialog_profile_preferences)

        // Drawn first, then wired, so that drawing sends nothing.
        presenter.onViewReady()
        setupViews()
    }

    private fun setupViews() {
        // Order does not matter here; each call only sets text or a listener on its own switch.
        setupAccountSwitch()
        setupSystemSwitch()
        setupPartnerSwitch()
        setupBonusSwitch()
    }

    /**
     * Called by the presenter once from onViewReady and again after every patch or reward request
     * ends, whether it succeeded or failed. Each switch's checked state and text colour are taken
     * from the model passed in.
     */
    override fun updateView(account: Account, reward: Reward?, contract: Contract) {

        // Only the partner switch and its divider are hidden; the partner switch still gets its
        // checked state and colour below.
        val isPartnerVisible = !contract.settings.isPartnerHidden()

        getCachedView<View>(R.id.optInPartnerDivider).setVisible(isPartnerVisible)

        getCachedView<SwitchCompat>(R.id.optInPartnerSwitch).setVisible(isPartnerVisible)

        // System notification
        val isSystemOptIn = account.optInSystem == Account.OptIn.ACTIVATED

        getCachedView<SwitchCompat>(R.id.optInSystemSwitch).isChecked = isSystemOptIn
        // Any OptIn value other than ACTIVATED, not only a deactivated one, gives the disabled
        // colour.
        getCachedView<SwitchCompat>(R.id.optInSystemSwitch).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isSystemOptIn) R.color.colorControlActivated else R.color.colorSecondaryDisabled
            )
        )

        // Partner notification
        val isPartnerOptIn = account.optInPartner == Account.OptIn.ACTIVATED

        getCachedView<SwitchCompat>(R.id.optInPartnerSwitch).isChecked = isPartnerOptIn
        getCachedView<SwitchCompat>(R.id.optInPartnerSwitch).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isPartnerOptIn) R.color.colorControlActivated else R.color.colorSecondaryDisabled
            )
        )

        // Reward

        reward?.let {
            // With a null reward the bonus switch keeps whatever state it had and is hidden just
            // below.
            getCachedView<SwitchCompat>(R.id.useBonusSwitch).isChecked = it.isEnabled
            getCachedView<SwitchCompat>(R.id.useBonusSwitch).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (!it.isEnabled) R.color.colorSecondaryDisabled else R.color.colorControlActivated
                )
            )
        }

        // Kept outside the let block so a null reward also hides the divider, and a later non-null
        // reward shows both again.
        getCachedView<SwitchCompat>(R.id.useBonusSwitch).setVisible(reward != null)
        getCachedView<View>(R.id.useBonusDivider).setVisible(reward != null)

        // Ends the loading state that the presenter starts with showLoading when a request is
        // subscribed.
        hideLoading()
    }

    override fun showErrorPopup(error: Throwable) {
        AndroidUtils.showErrorDialog(requireContext(), error).setTitle(R.string.error_title)
    }

    /**
     * Stays null until setCallbacks is called, so onAccountUpdated then does nothing.
     */
    private var accountCallback: ((Account) -> Unit)? = null

    private var rewardCallback: ((Reward) -> Unit)? = null

    /**
     * Replaces both callbacks at once; passing null for one stops its notifications.
     */
    fun setCallbacks(accountCallback: ((Account) -> Unit)?, rewardCallback: ((Reward) -> Unit)?) {
        this.accountCallback = accountCallback
        this.rewardCallback = rewardCallback
    }

    /**
     * Holds references to views of the current view hierarchy, keyed by resource id.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    fun clearViews() {
        viewCache.clear()
    }

    // Looks the view up in the cache first, then in the fragment's view hierarchy
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T {
        // Only a found view is stored, so a lookup made while there is no view is not remembered
        // and is tried again on the next call.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached as T
    }

    /**
     * The presenter calls this only after a successful patch, with the account the use case
     * returned.
     */
    override fun onAccountUpdated(account: Account) {
        accountCallback?.invoke(account)
    }

    override fun onRewardUpdated(reward: Reward) {
        rewardCallback?.invoke(reward)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache means a recreated view is searched afresh instead of returning views
        // from the destroyed hierarchy.
        clearViews()
    }

    private fun setupSystemSwitch() {
        // The product name is formatted into the title string.
        getCachedView<SwitchCompat>(R.id.optInSystemSwitch).text =
            getString(R.string.pref_optin_system_title, getString(R.string.product_name))

        // The text colour changes at once, without waiting for the request; the later updateView
        // sets it again from the returned or unchanged account.
        getCachedView<SwitchCompat>(R.id.optInSystemSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.patchAccount(
                AccountPatch(
                    isOptinSystemNotification = isChecked
                )
            )

            getCachedView<SwitchCompat>(R.id.optInSystemSwitch).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isChecked) R.color.colorControlActivated else R.color.colorSecondaryDisabled
                )
            )
        }
    }

    private fun setupAccountSwitch() {
        // A single patch sets both the system opt-in and the partner newsletter to the same value.
        getCachedView<SwitchCompat>(R.id.accountSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.patchAccount(AccountPatch(isOptinSystemNotification = isChecked, partnerNewsletter = isChecked))

            getCachedView<SwitchCompat>(R.id.accountSwitch).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isChecked) R.color.colorControlActivated else R.color.colorSecondaryDisabled
                )
            )
        }
    }

    private fun setupPartnerSwitch() {
        getCachedView<SwitchCompat>(R.id.optInPartnerSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.patchAccount(
                AccountPatch(
                    partnerNewsletter = isChecked
                )
            )

            getCachedView<SwitchCompat>(R.id.optInPartnerSwitch).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isChecked) R.color.colorControlActivated else R.color.colorSecondaryDisabled
                )
            )
        }
    }

    private fun setupBonusSwitch() {
        // A reward update goes through the presenter's reward path and ends in onRewardUpdated,
        // not onAccountUpdated.
        getCachedView<SwitchCompat>(R.id.useBonusSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.updateReward(
                RewardUpdate(
                    enable = isChecked
                )
            )

            getCachedView<SwitchCompat>(R.id.useBonusSwitch).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isChecked) R.color.colorControlActivated else R.color.colorSecondaryDisabled
                )
            )
        }
    }

    companion object {

    }
}
