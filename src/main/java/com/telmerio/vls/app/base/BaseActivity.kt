/*
 * Shared base for activities. onCreate builds a BasePresenter from the injected state, use cases,
 * account manager and schedulers, drops any fragments left in the manager, creates a progress
 * dialog and then calls init(). Subclasses get a loading dialog, error dialogs, toolbar setup and
 * up-arrow handling, and every touch hides the soft keyboard. New intents forward their extras
 * only after setLoggedIn(true), and results for REQUEST_CODE_SUCCESS go to the presenter's
 * handleBackPressed.
 */
package com.telmerio.vls.app.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.ActionBarLayoutBinding
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import scheduling.SchedulerProvider
import javax.inject.Inject
import org.matomo.sdk.Tracker
import org.matomo.sdk.extra.MatomoApplication

abstract class BaseActivity : AppCompatActivity(), BaseView, GeneratedComponentManager<Any> {

    private val components by lazy { ActivityComponentManager(this) }

    /**
     * The activity's Hilt component, for the hand-written injector bases.
     */
    override fun generatedComponent(): Any = components.generatedComponent()

    /**
     * Injects the activity; the hand-written injector bases run it when a context is available.
     */
    protected open fun injectActivity() {}

    /**
     * Extra keys for result intents such as the one SponsorshipFragment builds;
     * REQUEST_CODE_SUCCESS is the only request code onActivityResult acts on.
     */
    companion object {
        const val KEY_RESPONSE = "RESPONSE"
        const val KEY_TEXT_DISPLAY = "TEXT_DISPLAY"
        const val KEY_HAS_CRC_LINK = "HAS_CRC_LINK"
        const val KEY_SHOW_CONTACT_BUTTON = "SHOW_CONTACT_BUTTON"

        const val REQUEST_CODE_SUCCESS = 5000
    }

    @Inject
    lateinit var state: PresenterState

    @Inject
    lateinit var useCases: UseCases

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var schedulers: SchedulerProvider

    open lateinit var basePresenter: LifecyclePresenter

    private var extrasEnabled = false

    private var loading = false
    private var paused = false
    private var blocking = false

    private lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The four injected lateinit fields must already be set here, or reading them throws
        // UninitializedPropertyAccessException.
        basePresenter = BasePresenter(this, state, useCases, this, accountManager, schedulers)
        attachPresenter(basePresenter, this)

        clearFragments()

        progressDialog = AndroidUtils.createProgressDialog(this, R.string.loading)

        init()
    }

    private fun clearFragments() {
        // Removes every fragment the manager holds, including ones restored from saved state, and
        // commitNow applies this synchronously so init() starts with an empty manager.
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments
            .forEach(transaction::remove)
        transaction.commitNow()
    }

    /**
     * Reuses the single dialog created in onCreate; calling this before onCreate throws because
     * progressDialog is lateinit.
     */
    open fun showProgressMessage(msg: CharSequence) {
        progressDialog.setMessage(msg)
        progressDialog.show()
    }

    override fun shouldListenConnectivity() = loading

    override fun isBehaviorShown() = paused

    override fun showLoading() {
        showProgressMessage(getString(R.string.loading))
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    /**
     * Closing the dialog finishes the activity; showErrorToast shows the same dialog without
     * finishing.
     */
    override fun showError(error: Throwable) {
        AndroidUtils.showErrorDialog(this, error) {
            finish()
        }
    }

    open fun showErrorToast(error: Throwable) {
        AndroidUtils.showErrorDialog(this, error)
    }

    override fun onConnected() {}

    override fun onDisconnect() {}

    /**
     * This flag is what isRestored returns, so it gates extras forwarding in onNewIntent.
     */
    override fun setLoggedIn(logged: Boolean) {
        this.extrasEnabled = logged
    }

    override fun isRestored() = extrasEnabled

    override fun canGoBack() = blocking

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        // setIntent above makes getIntent return the new intent even when extras are not
        // forwarded; fragments that are not BaseView are skipped.
        if (isRestored()) {
            onNewExtras(intent.extras)
            supportFragmentManager.fragments.forEach { if (it is BaseView) it.onNewExtras(intent.extras) }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Runs on every touch event while any view has focus, then dispatches normally, so touches
        // still reach their targets.
        currentFocus?.let {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_SUCCESS -> {
                // Only RESULT_OK becomes true. A result from SponsorshipFragment.finishWithResult
                // is always RESULT_OK, so under this request code even a failed sponsorship yields
                // true.
                basePresenter.handleBackPressed(resultCode == Activity.RESULT_OK)
            }
        }
    }

    open fun getTracker(): Tracker {
        // Throws ClassCastException unless the application class extends MatomoApplication.
        val application = application as MatomoApplication
        return application.tracker
    }

    fun setupToolbar(binder: ViewBinding, enableHomeAsUp: Boolean) {
        // Binds the toolbar views from binder's root, so that layout must include them; the up
        // arrow this enables is handled in onOptionsItemSelected.
        val toolbarBinding = ActionBarLayoutBinding.bind(binder.root)
        setSupportActionBar(toolbarBinding.toolbar)
        val drawable = ContextCompat.getDrawable(this, R.drawable.toolbar_background)
        supportActionBar?.setBackgroundDrawable(drawable)
        supportActionBar?.setDisplayHomeAsUpEnabled(enableHomeAsUp)
    }
}
