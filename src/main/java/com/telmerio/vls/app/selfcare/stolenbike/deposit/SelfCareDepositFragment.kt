/*
 * Collects a stolen-bike case and hands it to the presenter. Attachments come back from the
 * attachment screen as a fragment result and replace the current list. The resolution and comment
 * are read from the views only when Send is tapped, and the trip comes from the host activity's
 * intent. The presenter is attached in onAttach, before any view exists, and answers through
 * showDepositSent or showErrorSendDeposit.
 */
package com.telmerio.vls.app.selfcare.stolenbike.deposit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import app.intent.getAttachments
import app.intent.getTrip
import com.telmerio.cyclocity.vls.core.domain.model.selfcare.SelfCareCreateCase
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.app.selfcare.stolenbike.deposit.attachment.SelfCareDepositAttachmentFragment
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint
import selfcaredeposit.SelfCareDepositPresenterContract
import selfcaredeposit.SelfCareDepositView
import javax.inject.Inject

/**
 * Declares the bike of the host's trip stolen: a comment, the answer wanted and attachments.
 */
@AndroidEntryPoint(BaseFragment::class)
class SelfCareDepositFragment : Hilt_SelfCareDepositFragment(), SelfCareDepositView {

    @Inject
    lateinit var presenter: SelfCareDepositPresenterContract

    /**
     * Starts empty and is replaced, not appended to, on every attachment result. It lives on the
     * fragment, so it survives a view being recreated.
     */
    private var attachments: List<Attachment> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachPresenter(presenter, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, not with the view, so a result that arrives while this fragment
        // sits on the back stack without a view is still kept.
        setFragmentResultListener(SelfCareDepositAttachmentFragment.DepositAttachmentRequest) { _, result ->
            attachments = result.getAttachments().orEmpty()
            // The view may not exist yet when the result comes in; onViewCreated then shows the
            // count from the saved list.
            view?.let(::showAttachments)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_self_care_deposit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showAttachments(view)
        view.findViewById<View>(R.id.attachButton).setOnClickListener {
            findNavController().navigate(R.id.action_deposit_to_attachments)
        }
        view.findViewById<View>(R.id.sendButton).setOnClickListener {
            // When no button is checked the group returns -1, which falls to EMAIL_REPLY like any
            // id other than call back.
            val resolution = when (view.findViewById<RadioGroup>(R.id.resolution).checkedRadioButtonId) {
                R.id.resolutionCallBack -> SelfCareCreateCase.Resolution.CALL_BACK
                else -> SelfCareCreateCase.Resolution.EMAIL_REPLY
            }
            val comment = view.findViewById<EditText>(R.id.comment).text.toString()
            // Sends whatever is in the comment field, including an empty string; no check is made
            // here.
            presenter.deposit(requireActivity().intent.getTrip(), attachments, comment, resolution)
        }
    }

    private fun showAttachments(view: View) {
        // The count goes into the string's format argument, so three attachments render that
        // string with 3.
        view.findViewById<TextView>(R.id.attachmentsText).text = getString(R.string.selfcare_deposit_attachments, attachments.size)
    }

    override fun showDepositSent(withRetry: Boolean) {
        // Both outcomes hide the loading before the message, so the screen never keeps its loading
        // state after the answer.
        hideLoading()
        AndroidUtils.showMessage(requireActivity(), getString(R.string.selfcare_deposit_sent))
    }

    override fun showErrorSendDeposit() {
        hideLoading()
        AndroidUtils.showMessage(requireActivity(), getString(R.string.selfcare_deposit_error))
    }
}
