/*
 * Shows the invite-a-friend screen and acts as the view side of its presenter. The invite button
 * calls the presenter, and the presenter calls back through the show and hide methods. These fill
 * in the rule description, the points total and the info text, and enable or disable the button.
 * Every view lookup goes through requireView, so these callbacks must only arrive while the
 * fragment's view exists. A successful invite opens a dialog whose action sets RESULT_OK on the
 * host activity and finishes it.
 */
package com.telmerio.vls.app.reward.invite

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.widget.LoadingBar
import com.telmerio.cyclocity.vls.domain.model.rewards.Configuration
import com.telmerio.cyclocity.vls.domain.model.rewards.Reward
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.app.base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import results.ProcessResult
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class InviteFriendFragment : Hilt_InviteFriendFragment(), InviteFriendView {

    @Inject
    lateinit var presenter: InviteFriendPresenterContract

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hilt fills the presenter field inside super.onAttach, so this call has to come after it.
        attachPresenter(presenter, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_invite_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is set once the view exists, and each click starts a new invite request
        // through the presenter.
        requireView().findViewById<Button>(R.id.inviteButton).setOnClickListener { onInviteClicked(it) }
    }

    private fun onInviteClicked(view: View) {
        presenter.inviteFriend()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The result is set to RESULT_OK before finishing, so the opening screen receives it when this
     * one closes.
     */
    fun finishWithResult() {
        requireActivity().setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Both format arguments are read from string resources. The dialog's action listener runs
     * finishWithResult, so acting on the dialog closes the screen.
     */
    override fun showInviteFriendSuccess(result: ProcessResult) {
        val invitePropertyName = getString(R.string.product_name)
        val appName = getString(R.string.app_name)
        VLSDialog.Builder(requireContext())
            .setTitle(R.string.reward_invite_a_friend_title)
            .setMessage(getString(R.string.reward_invite_a_friend_message, invitePropertyName, appName))
            .setPositiveButton(R.string.ok)
            .setOnActionListener { _, _ -> finishWithResult() }
            .show()
    }

    /**
     * Fills two texts: the rule description, with the rule's name in bold and its point cost, and
     * the user's points total, coloured with the primary colour.
     */
    override fun showReward(reward: Reward, configuration: Configuration) {
        val ruleName = getString(R.string.drawer_main_invite_friend)
        val pts = configuration.points
        SpannableString(getString(R.string.description_invite_friend, ruleName, pts)).apply {
            // indexOf finds the first place the rule name appears in the formatted text, and the
            // bold span covers exactly its length.
            var start = indexOf(ruleName)
            var end = start + ruleName.length
            setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.descriptionText).text = this
        }

        val points = reward.points
        SpannableString(getString(R.string.you_have_points, points)).apply {
            // The colour span starts at the first occurrence of the points number and runs to the
            // end of the text. For example, if the text read "You have 120 points", then "120
            // points" would be coloured.
            val start = indexOf("$points")
            val end = length
            setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorPrimary)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<TextView>(R.id.pointsText).text = this
        }
    }

    /**
     * The info text is set and disabled, but unlike showCannotInvite the invite button keeps
     * whatever state it had.
     */
    override fun showNoValidSubscription() {
        val infoText = getString(R.string.rewards_exception_no_valid_subscription)
        requireView().findViewById<TextView>(R.id.infoText).apply {
            text = infoText
            isEnabled = false
        }
    }

    /**
     * Removes the info text from the layout and disables the button; the presenter calls this when
     * no enabled promo code rule exists.
     */
    override fun hideInviteInfo() {
        requireView().findViewById<TextView>(R.id.infoText).visibility = View.GONE
        requireView().findViewById<Button>(R.id.inviteButton).isEnabled = false
    }

    override fun showEligible() {
        val infoText = getString(R.string.you_can_benefit_from_the_service)
        requireView().findViewById<TextView>(R.id.infoText).apply {
            text = infoText
            isEnabled = true
        }
        requireView().findViewById<Button>(R.id.inviteButton).isEnabled = true
    }

    /**
     * Invite progress uses the base fragment's showProgress with a fixed message, separate from
     * the loading bar used while rewards load.
     */
    override fun showOperationInProgress() {
        showProgress(getString(R.string.operation_in_progress))
    }

    override fun showLoadRewardFail(error: Throwable) {
        requireView().findViewById<LoadingBar>(R.id.loadingBar).showError(error)
    }

    /**
     * remaining holds the points still missing, as computed by the presenter; both the info text
     * and the button are disabled.
     */
    override fun showCannotInvite(remaining: Int) {
        val infoText = getString(R.string.you_can_not_invite, remaining)
        requireView().findViewById<TextView>(R.id.infoText).apply {
            text = infoText
            isEnabled = false
        }
        requireView().findViewById<Button>(R.id.inviteButton).isEnabled = false
    }

    override fun showLockedAccount() {
        val infoText = getString(R.string.rewards_exception_locked_account)
        requireView().findViewById<TextView>(R.id.infoText).apply {
            text = infoText
            isEnabled = false
        }
    }

    /**
     * Calls the base fragment's hideLoading directly, skipping this class's override, so the
     * loading bar is not touched here.
     */
    override fun hideInviteProgress() {
        super.hideLoading()
    }

    /**
     * The loading bar is used while rewards load, and showLoadRewardFail puts its error into the
     * same bar.
     */
    override fun showLoading() {
        requireView().findViewById<LoadingBar>(R.id.loadingBar).show()
    }

    override fun hideLoading() {
        requireView().findViewById<LoadingBar>(R.id.loadingBar).hide()
    }
}
