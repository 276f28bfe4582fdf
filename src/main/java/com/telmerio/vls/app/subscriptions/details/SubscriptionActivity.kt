/*
 * Shows one subscription period and forwards each user action to the injected presenter, which
 * answers through SubscriptionView. onCreate wires the listeners, disables the detail rows,
 * attaches the presenter and starts it. showPeriodItem fills the header and switch, and
 * showStatuses enables the rows. The switch sends the user's choice straight to setAutoRenew, and
 * showErrorDialog puts it back on any error. Receipts are written to app storage and handed to a
 * viewer through a FileProvider URI.
 */
package com.telmerio.vls.app.subscriptions.details

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.viewbinding.ViewBinding
import com.telmerio.cyclocity.vls.core.domain.model.offers.Badge
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.app.permissions.PermissionChecker
import com.telmerio.vls.bruxelles.R
import config.SignInBehavior
import formatting.TransactionFormatter
import receipts.DownloadReceipt
import java.io.File
import java.util.Date
import javax.inject.Inject

/**
 * One subscription period: the period from the intent at once, then its badge, statuses and
 * automatic renewal from the back end, with its info, documents and cancelling.
 */
class SubscriptionActivity : SubscriptionActivityBase(), SubscriptionView {

    @Inject
    lateinit var presenter: SubscriptionActions

    @Inject
    lateinit var permissionChecker: PermissionChecker

    @Inject
    lateinit var behavior: SignInBehavior

    private lateinit var autoRenew: SwitchCompat

    /** The period shown last, whose renewal the switch shows. */
    private var shown: PeriodItem? = null

    /** These read the loaded details, so they act once the details are loaded. */
    private val detailsActions get() = listOf(R.id.period, R.id.badge, R.id.documents, R.id.cancel).map { findViewById<View>(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        setupToolbar(ViewBinding { findViewById(R.id.subscription_root) }, true)
        autoRenew = findViewById(R.id.autoRenew)
        // A click listener, not a checked-change one, so only user taps reach the presenter; the
        // switch has already toggled when it runs, so isChecked is the new choice.
        autoRenew.setOnClickListener { presenter.setAutoRenew(autoRenew.isChecked) }
        findViewById<View>(R.id.period).setOnClickListener { presenter.onPeriodClicked() }
        findViewById<View>(R.id.badge).setOnClickListener { presenter.onBadgeClicked() }
        // The documents row goes through onBadgeClicked, like the badge row.
        findViewById<View>(R.id.documents).setOnClickListener { presenter.onBadgeClicked() }
        findViewById<View>(R.id.cancel).setOnClickListener { presenter.onCancelClicked() }
        // They stay disabled until showStatuses enables them.
        detailsActions.forEach { it.isEnabled = false }
        // The presenter is attached before onStart so its first callbacks find a view.
        attachPresenter(presenter, this)
        presenter.onStart()
    }

    /**
     * Nothing is restored from the bundle; the presenter reloads the screen from onCreate.
     */
    override fun restoreState(state: Bundle?) = Unit

    private fun date(date: Date) = TransactionFormatter.formatDate(date, "dd.MM.yyyy")

    override fun showPeriodItem(periodItem: PeriodItem) {
        shown = periodItem
        findViewById<TextView>(R.id.offerName).text = periodItem.offer.name
        findViewById<TextView>(R.id.subscriptionNumber).text = getString(R.string.subscription_number, periodItem.subscription.number)
        findViewById<TextView>(R.id.startDate).text = date(periodItem.period.startDate)
        findViewById<TextView>(R.id.endDate).text = date(periodItem.period.endDate)
        // Setting isChecked from code fires no click, so this does not call setAutoRenew again.
        autoRenew.isChecked = periodItem.subscription.isAutoRenewal
    }

    override fun showPeriodInfo(periodItem: PeriodItem) {
        AlertDialog.Builder(this)
            .setTitle(periodItem.offer.name)
            .setMessage(getString(R.string.subscription_period_info, periodItem.subscription.number,
                date(periodItem.period.startDate), date(periodItem.period.endDate)))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showBadge(badge: Badge, periodItem: PeriodItem) {
        findViewById<TextView>(R.id.badge).apply {
            text = getString(R.string.subscription_badge, badge.number)
            visibility = View.VISIBLE
        }
    }

    override fun showStatuses(statuses: List<SubscriptionStatus>, periodItem: PeriodItem) {
        val labels = resources.getStringArray(R.array.subscription_statuses)
        findViewById<LinearLayout>(R.id.statuses).apply {
            // Cleared first so a repeated load replaces the statuses instead of adding to them.
            removeAllViews()
            // The label is picked by the status's ordinal: ordinal 2 shows the array's third
            // string, so the array needs an entry for every enum value.
            statuses.forEach { addView(TextView(context).apply { text = labels[it.status.ordinal] }) }
        }
        detailsActions.forEach { it.isEnabled = true }
    }

    /**
     * Confirming turns automatic renewal off; the message names the period's end date.
     */
    override fun showCancelDialog(periodItem: PeriodItem) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.subscription_cancel_message, date(periodItem.period.endDate)))
            .setPositiveButton(R.string.subscription_cancel_confirm) { _, _ -> presenter.setAutoRenew(false) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * periodItem is not used; with no badge the dialog has no message.
     */
    override fun showDownloadOptions(periodItem: PeriodItem, badge: Badge?) {
        AlertDialog.Builder(this)
            .setTitle(R.string.subscription_documents)
            .setMessage(badge?.let { getString(R.string.subscription_badge, it.number) })
            .setPositiveButton(R.string.subscription_download_receipt) { _, _ -> presenter.onDownloadReceiptClicked() }
            .setNegativeButton(R.string.dialog_close, null)
            .show()
    }

    override fun showDetailsLoading() {
        findViewById<View>(R.id.detailsLoading).visibility = View.VISIBLE
    }

    override fun hideDetailsLoading() {
        findViewById<View>(R.id.detailsLoading).visibility = View.GONE
    }

    /**
     * The error closes the screen once dismissed.
     */
    override fun showLoadSubscriptionError(throwable: Throwable) = showError(throwable)

    /**
     * The switch goes back to the renewal of the period shown.
     */
    override fun showErrorDialog(throwable: Throwable) {
        // Undoes a tap that toggled the switch before its call failed; if no period was shown yet,
        // the switch is left as it is.
        shown?.let { autoRenew.isChecked = it.subscription.isAutoRenewal }
        AndroidUtils.showErrorDialog(this, throwable)
    }

    /**
     * Saves the receipt in the app's files and opens it in a viewer.
     */
    override fun showDownloadReceipt(downloadReceipt: DownloadReceipt) {
        // Each receipt goes under receipts/ in the app's files by its fileName, so a second
        // receipt with the same name overwrites the first.
        val file = File(filesDir, "receipts/" + downloadReceipt.fileName)
        file.parentFile!!.mkdirs()
        // writeText encodes in UTF-8 and replaces any earlier content.
        file.writeText(downloadReceipt.content)
        // Throws IllegalArgumentException unless a FileProvider with the authority of the package
        // name plus ".files" covers this path.
        val uri = FileProvider.getUriForFile(this, "$packageName.files", file)
        // The read grant lets the viewer open the content URI; startActivity throws
        // ActivityNotFoundException when no app handles the type.
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, downloadReceipt.mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
