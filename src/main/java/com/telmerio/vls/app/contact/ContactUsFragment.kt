/*
 * Binds the chat button to startChat. A signed-in user needs one account request before the chat
 * opens, and that request is held in disposables until the view is destroyed.
 */
package com.telmerio.vls.app.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import account.GetAccount
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.app.salesforceChat.SalesforceChatUtils
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.FragmentContactUsBinding
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * The contact page (the map's nav_contact_us route): its action starts a live chat with support,
 * as the signed-in rider (e-mail and account id) or, signed out, through the pre-chat form.
 */
@AndroidEntryPoint(BaseFragment::class)
class ContactUsFragment : Hilt_ContactUsFragment() {

    @Inject
    lateinit var getAccount: GetAccount

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContactUsBinding.inflate(inflater, container, false)
            .apply { chatButton.setOnClickListener { startChat() } }
            .root

    private fun startChat() {
        val buttonId = getString(R.string.salesforce_button_id)
        val userId = accountManager.userId
            ?: return SalesforceChatUtils.checkAgentAvailabilityAndOpenChat(activity, buttonId, null, null)
        getAccount.execute(GetAccount.Params(userId))
            .observeOn(schedulers.mainThreadScheduler)
            .subscribe({ SalesforceChatUtils.checkAgentAvailabilityAndOpenChat(activity, buttonId, it.email, it.id) }, ::showErrorDialog)
            .addTo(disposables)
    }

    override fun onDestroyView() {
        // clear rather than dispose leaves the container usable if the view is created again, and
        // it drops any account result still on its way.
        disposables.clear()
        super.onDestroyView()
    }
}
