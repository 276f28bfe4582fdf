/*
 * Collects an email address for a sponsorship and reports the outcome back to the calling
 * activity. After restoreState wires the listeners, each text change re-validates the email and
 * enables or disables the submit button. A click hides the keyboard and hands the text to the
 * injected presenter. The presenter then calls showSuccess or showCreateSponsorshipError, and each
 * finishes the activity with a result intent that carries a success flag and a message.
 */
package com.telmerio.vls.app.account.sponsorship

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.FragmentSponsorshipBinding
import dagger.hilt.android.AndroidEntryPoint
import validation.InputValidator
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class SponsorshipFragment : Hilt_SponsorshipFragment(), SponsorshipView {

    /**
     * Set to null in onDestroyView so the fragment keeps no views after they are destroyed;
     * getBinding throws if it is used outside onCreateView to onDestroyView.
     */
    private var binding: FragmentSponsorshipBinding? = null

    @Inject
    override lateinit var presenter: SponsorshipPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentSponsorshipBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    override fun restoreState(args: Bundle?) {
        getBinding().emailInput.editText.addTextChangedListener(createTextWatcher())
        getBinding().submitButton.setOnClickListener(::onSubmitClicked)
    }

    private fun createTextWatcher() = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            updateSubmitButton()
        }
    }

    private fun onSubmitClicked(view: View) {
        AndroidUtils.hideKeyboard(getBinding().emailInput)
        presenter.submitEmail(getBinding().emailInput.text)
    }

    /**
     * RESULT_OK is set in every case, so the caller must read KEY_RESPONSE to tell success (true)
     * from failure (false). The message is resolved to text here, and the CRC-link and
     * contact-button extras are always false.
     */
    private fun finishWithResult(@StringRes messageRes: Int, success: Boolean = true) {
        val resultIntent = Intent().apply {
            putExtra(BaseActivity.KEY_RESPONSE, success)
            putExtra(BaseActivity.KEY_TEXT_DISPLAY, getString(messageRes))
            putExtra(BaseActivity.KEY_HAS_CRC_LINK, false)
            putExtra(BaseActivity.KEY_SHOW_CONTACT_BUTTON, false)
        }

        requireActivity().setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun showSuccess() {
        finishWithResult(R.string.sponsorship_success)
    }

    override fun showCreateSponsorshipError(error: Throwable) {
        // Only an Error can carry the two known cases; any other Throwable, such as a network
        // exception, falls through to the generic message.
        if (error is Error) {
            if (error.isSubscriptionAlreadyExists) {
                finishWithResult(R.string.sponsorship_error_subscription_already_exists, false)
                return
            } else if (error.isNoValidSubscription) {
                finishWithResult(R.string.sponsorship_error_no_valid_subscription, false)
                return
            }
        }

        finishWithResult(R.string.sponsorship_error_generic, false)
    }

    private fun updateSubmitButton() {
        getBinding().submitButton.isEnabled = InputValidator.isValidEmail(getBinding().emailInput.text)
    }

    private fun getBinding() = binding!!
}
