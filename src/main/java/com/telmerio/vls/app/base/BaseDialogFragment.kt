/*
 * A dialog fragment that places subclass content inside a shared container layout with an optional
 * title, message, "do not ask again" check box and OK, Cancel and Close buttons, and reports which
 * button closed it through onDismissCallback. The binding is inflated in onCreateView, and
 * initViews hides every optional part in onViewCreated, so the show and set methods only take
 * effect when called after that. Each button click records an Action and an optional Intent with
 * setResult and then dismisses. onDismiss hands the last recorded pair to the callback. onAttach
 * builds the presenter and the progress dialog that showLoading and hideLoading use.
 */
package com.telmerio.vls.app.base

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.FragmentDialogContainerBinding
import scheduling.SchedulerProvider
import views.setVisible
import javax.inject.Inject

abstract class BaseDialogFragment : AppDialogFragment(), BaseView {

    /**
     * These flags back the BaseView queries shouldListenConnectivity, canGoBack and
     * isBehaviorShown near the end of the class.
     */
    private var canRetry = false
    private var dismissable = false
    private var cancelable = false

    /**
     * Created in onAttach, so showLoading or hideLoading before attach throws because the property
     * is lateinit.
     */
    private lateinit var progressDialog: ProgressDialog

    @Inject internal lateinit var state: PresenterState
    @Inject internal lateinit var useCases: UseCases
    @Inject internal lateinit var accountManager: AccountManager
    @Inject internal lateinit var schedulers: SchedulerProvider
    /**
     * Replaced with a new BasePresenter on every onAttach.
     */
    open lateinit var basePresenter: LifecyclePresenter

    private var loading = false

    /**
     * Invoked on every onDismiss with the current result and intent, and skipped when null.
     */
    var onDismissCallback: ((Action, Intent?) -> Unit)? = null
    /**
     * If a dismissal comes with no earlier setResult call, the callback receives CLOSE and a null
     * intent.
     */
    private var result: Action = Action.CLOSE
    private var resultIntent: Intent? = null

    private var binding: FragmentDialogContainerBinding? = null

    /**
     * Non-null only between onCreateView and onDestroyView, so reading it outside that window
     * throws a NullPointerException from the !! operator.
     */
    protected val baseBinding: FragmentDialogContainerBinding
        get() = binding!!

    /**
     * The close button stays visible and always reports CLOSE with no intent.
     */
    private fun initViews() {
        baseBinding.apply {
            txtTitle.isGone = true
            contentContainer.isGone = true
            infoMessage.isGone = true
            buttonsContainer.isGone = true
            okButton.isGone = true
            cancelButton.isGone = true
            closeButton.setOnClickListener {
                setResult(Action.CLOSE)
                dismiss()
            }
        }
    }

    protected fun requireDialogActivity(): AppCompatActivity = (requireActivity() as? AppCompatActivity)
            ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    fun setDialogLayout(@LayoutRes layout: Int) {
        // The view is inflated with a null parent, so its root takes no layout params from XML;
        // setDialogView supplies match-parent width and wrap-content height instead.
        val dialogView = View.inflate(requireDialogActivity(), layout, null)
        setDialogView(dialogView)
    }

    fun setDialogView(dialogView: View) {
        addDialogView(
                dialogView,
                ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Adding content hides the message. A later setDialogMessage shows the message again without
     * hiding the content, so the call order decides what is visible.
     */
    fun addDialogView(dialogView: View, params: ViewGroup.LayoutParams) {
        baseBinding.apply {
            contentContainer.addView(dialogView, params)
            infoMessage.isGone = true
            contentContainer.isGone = false
        }
    }

    fun setDoNotAskAgain(doNotAskAgain: Boolean) {
        baseBinding.doNotAskAgainCheckBox.setVisible(doNotAskAgain)
    }

    fun setDialogMessage(message: CharSequence?) {
        baseBinding.apply {
            txtMessage.text = message
            infoMessage.isGone = false
        }
    }

    fun showTitle(title: CharSequence?) {
        baseBinding.apply {
            txtTitle.text = title
            txtTitle.isVisible = true
        }
    }

    fun showTitle(@StringRes title: Int) {
        showTitle(requireDialogActivity().getText(title))
    }

    /**
     * The Boolean under DO_NOT_ASK_KEY is read from the check box at click time, not when the
     * button is set up.
     */
    fun showCancelButton(@StringRes text: Int) {
        baseBinding.apply {
            cancelButton.setText(text)
            cancelButton.setOnClickListener {
                setResult(Action.CANCEL, Intent().apply {
                    putExtra(DO_NOT_ASK_KEY, doNotAskAgainCheckBox.isChecked)
                })
                dismiss()
            }
            cancelButton.isVisible = true
            buttonsContainer.isVisible = true
        }
    }

    /**
     * Builds the same kind of result intent as the cancel button, but with the OK action.
     */
    fun showOkButton(@StringRes text: Int) {
        baseBinding.apply {
            okButton.setText(text)
            okButton.setOnClickListener {
                setResult(Action.OK, Intent().apply {
                    putExtra(DO_NOT_ASK_KEY, doNotAskAgainCheckBox.isChecked)
                })
                dismiss()
            }
            okButton.isVisible = true
            buttonsContainer.isVisible = true
        }
    }

    override fun showLoading() {
        showProgress(getString(R.string.loading))
    }

    open fun showProgress(message: CharSequence) {
        progressDialog.setMessage(message)
        progressDialog.show()
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    /**
     * Also passed as the completion callback in showError.
     */
    open fun finish() {
        requireDialogActivity().onBackPressed()
    }

    /**
     * The last call wins, and a call without an intent clears any earlier one.
     */
    fun setResult(action: Action, intent: Intent? = null) {
        result = action
        resultIntent = intent
    }

    override fun runOnUiThread(action: Runnable) {
        requireDialogActivity().runOnUiThread(action)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the login request is handled, and the presenter is told whether login returned
        // RESULT_OK.
        if (requestCode == AccountManager.REQUEST_LOGIN) {
            basePresenter.handleBackPressed(resultCode == Activity.RESULT_OK)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        basePresenter = BasePresenter(this, state, useCases, context, accountManager, schedulers)
        attachPresenter(basePresenter, this)
        progressDialog = AndroidUtils.createProgressDialog(context, R.string.loading)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style only applies to a dialog created after this call.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CoreTheme_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentDialogContainerBinding.inflate(inflater, container, false)
        return baseBinding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The feature is requested before DialogFragment sets the dialog's content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setGravity(Gravity.CENTER)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The callback runs before super.onDismiss, so the result is delivered before the fragment
        // is removed.
        onDismissCallback?.invoke(result, resultIntent)
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        setLoggedIn(false)
        // Dropping the binding here means no views are held after they are destroyed; baseBinding
        // throws until the next onCreateView.
        binding = null
    }

    override fun onBackPressed() {
        requireDialogActivity().onNavigateUp()
    }

    open fun showErrorDialog(error: Throwable) {
        AndroidUtils.showError(requireDialogActivity(), error)
    }

    override fun showError(error: Throwable) {
        AndroidUtils.showError(requireDialogActivity(), error, ::finish)
    }

    /**
     * Connectivity hooks do nothing here, and subclasses may override them.
     */
    override fun onConnected() {

    }

    override fun onDisconnect() {

    }

    override fun setLoggedIn(value: Boolean) {
        this.loading = value
    }

    override fun shouldListenConnectivity() = dismissable

    override fun restoreState(args: Bundle?) {

    }

    override fun canGoBack() = canRetry

    override fun isBehaviorShown() = cancelable

    override fun isRestored() = loading

    /**
     * No button in this class produces SELECT; subclasses can pass it to setResult.
     */
    enum class Action {
        OK, CANCEL, CLOSE, SELECT
    }

    companion object {
        /**
         * Key for the Boolean extra in the intents from the OK and Cancel buttons.
         */
        const val DO_NOT_ASK_KEY = "DO_NOT_ASK_KEY"
    }
}
