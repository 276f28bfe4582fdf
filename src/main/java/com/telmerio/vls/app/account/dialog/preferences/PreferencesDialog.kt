package com.telmerio.vls.app.account.dialog.preferences

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import accountpatch.LoadTripsProvider
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import com.telmerio.vls.ViewIds
import com.telmerio.vls.bruxelles.R
import contract.SignInContract
import javax.inject.Inject
import prefs.PreferencesPresenterContract
import prefs.PreferencesView
import rewardupdate.RewardUpdate
import views.setVisible

class PreferencesDialog : BaseDialogFragment(), PreferencesView {

    @Inject
    lateinit var presenter: PreferencesPresenterContract

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(presenter, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setLayout(R.layout.dialog_profile_preferences)

        setupViews()
        presenter.onViewReady()
    }

    private fun setupViews() {
        setupAccountSwitch()
        setupSystemSwitch()
        setupPartnerSwitch()
        setupBonusSwitch()
    }

    override fun updateView(account: Account, reward: Reward?, contract: SignInContract) {

        // The partner switch and its divider are shown only when the sign-in contract's settings
        // do not hide partners.
        val isPartnerVisible = !contract.settings.isPartnerHidden()

        getCachedView<View>(ViewIds.optInPartnerDivider).setVisible(isPartnerVisible)

        getCachedView<SwitchCompat>(ViewIds.optInPartnerSwitch).setVisible(isPartnerVisible)

        // System notification
        val isSystemOptIn = account.optInSystem == Account.OptIn.ACTIVATED

        getCachedView<SwitchCompat>(ViewIds.optInSystemSwitch).isChecked = isSystemOptIn
        getCachedView<SwitchCompat>(ViewIds.optInSystemSwitch).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isSystemOptIn) R.color.colorControlActivated else R.color.colorSecondaryDisabled
            )
        )

        // Partner notification
        val isEmailOptIn = account.optInPartner == Account.OptIn.ACTIVATED

        getCachedView<SwitchCompat>(ViewIds.optInPartnerSwitch).isChecked = isEmailOptIn
        getCachedView<SwitchCompat>(ViewIds.optInPartnerSwitch).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isEmailOptIn) R.color.colorControlActivated else R.color.colorSecondaryDisabled
            )
        )

        // Reward

        reward?.let {
            getCachedView<SwitchCompat>(ViewIds.useBonusSwitch).isChecked = it.isEnabled
            getCachedView<SwitchCompat>(ViewIds.useBonusSwitch).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (!it.isEnabled) R.color.colorSecondaryDisabled else R.color.colorControlActivated
                )
            )
        }

        // Visibility is set in both cases, so a reward that becomes null hides the switch and
        // divider again.
        getCachedView<SwitchCompat>(ViewIds.useBonusSwitch).setVisible(reward != null)
        getCachedView<View>(ViewIds.useBonusDivider).setVisible(reward != null)

        // Every redraw ends the progress shown by showProgress.
        hideProgress()
    }

    override fun showErrorPopup(error: Throwable) {
        AndroidUtils.showErrorDialog(requireContext(), error).setTitle(R.string.error_title)
    }

    private var accountCallback: ((Account) -> Unit)? = null

    private var rewardCallback: ((Reward) -> Unit)? = null

    /**
     * Either callback may be null. Updates for a null callback are simply not forwarded.
     */
    fun setCallbacks(accountCallback: ((Account) -> Unit)?, rewardCallback: ((Reward) -> Unit)?) {
        this.accountCallback = accountCallback
        this.rewardCallback = rewardCallback
    }

    /**
     * Keyed by view id. The cache is cleared in onDestroyView, so a recreated view hierarchy is
     * never served views from the previous one.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun clearViews() {
        viewCache.clear()
    }

    // Looks the view up in the cache first, then in the fragment's view hierarchy
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T {
        var cached = viewCache[id]
        // Only views that are found get cached. A miss is not stored, so a later call searches the
        // hierarchy again.
        if (cached == null) {
            cached = view?.findViewById<View>(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached as T
    }

    override fun onAccountUpdated(account: Account) {
        accountCallback?.invoke(account)
    }

    override fun onRewardUpdated(reward: Reward) {
        rewardCallback?.invoke(reward)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views are dropped after the hierarchy is destroyed, so the next onViewCreated looks
        // every id up again.
        clearViews()
    }

    private fun setupSystemSwitch() {
        // The title is built by inserting the product name into the system opt-in text.
        getCachedView<SwitchCompat>(ViewIds.optInSystemSwitch).text =
            getString(R.string.pref_optin_system_title, getString(R.string.product_name))

        // Each toggle sends a patch that sets only the system notification flag. The text color
        // follows the new state right away, before any reply arrives.
        getCachedView<SwitchCompat>(ViewIds.optInSystemSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.patchAccount(
                LoadTripsProvider(
                    isOptinSystemNotification = isChecked
                )
            )

            getCachedView<SwitchCompat>(ViewIds.optInSystemSwitch).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isChecked) R.color.colorControlActivated else R.color.colorSecondaryDisabled
                )
            )
        }
    }

    private fun setupAccountSwitch() {
        getCachedView<SwitchCompat>(ViewIds.accountSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.patchAccount(LoadTripsProvider())

            getCachedView<SwitchCompat>(ViewIds.optInPartnerSwitch).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isChecked) R.color.colorControlActivated else R.color.colorSecondaryDisabled
                )
            )
        }
    }

    private fun setupPartnerSwitch() {
        // Each toggle sends a patch that sets only the partner newsletter flag. The color changes
        // at once, like the system switch.
        getCachedView<SwitchCompat>(ViewIds.optInPartnerSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.patchAccount(
                LoadTripsProvider(
                    partnerNewsletter = isChecked
                )
            )

            getCachedView<SwitchCompat>(ViewIds.optInPartnerSwitch).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isChecked) R.color.colorControlActivated else R.color.colorSecondaryDisabled
                )
            )
        }
    }

    private fun setupBonusSwitch() {
        // The bonus switch goes through updateReward rather than patchAccount. It is only visible
        // while a reward exists.
        getCachedView<SwitchCompat>(ViewIds.useBonusSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.updateReward(
                RewardUpdate(
                    enable = isChecked
                )
            )

            getCachedView<SwitchCompat>(ViewIds.useBonusSwitch).setTextColor(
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
