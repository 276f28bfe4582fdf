/*
 * Builds and sends a stolen-bike self-care case, uploading its attachments first. deposit shows
 * loading, then uploadAttachmentsAndSend uploads every attachment on the net scheduler and
 * collects the resulting Documents into one list. Back on the main thread, sendWithDocuments turns
 * that list into ids and calls sendDeposit. sendDeposit wraps the trip, comment and resolution in
 * a SelfCareCreateCaseStolenBike and reports success or failure to the view. Every subscription is
 * added to the shared disposables, and lifecycle events reach the presenter through
 * onStateChanged.
 */
package com.telmerio.vls.app.selfcare.stolenbike.deposit

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import com.telmerio.cyclocity.vls.core.domain.model.selfcare.SelfCareCreateCase
import com.telmerio.cyclocity.vls.core.domain.model.selfcare.SelfCareCreateCaseStolenBike
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import attachmentupload.AttachmentUpload
import selfcare.SendSelfCareUseCase
import results.ProcessResult
import documents.Document
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import scheduling.SchedulerProvider
import selfcaredeposit.SelfCareDepositPresenterContract
import selfcaredeposit.SelfCareDepositUseCases
import selfcaredeposit.SelfCareDepositView
import io.reactivex.Observable
import io.reactivex.SingleSource
import java.util.UUID
import javax.inject.Inject

class SelfCareDepositPresenter @Inject constructor(
    val _view: SelfCareDepositView,
    val useCases: SelfCareDepositUseCases,
    private val schedulers: SchedulerProvider,
    private val accountManager: AccountManager
) : SelfCareDepositPresenterContract, LifecycleEventObserver {

    /**
     * Holds the upload subscription and the send subscription, so both can be disposed together
     * with the presenter.
     */
    override val disposables = CompositeDisposable()

    override fun onStart() {
    }

    override fun onStop() {
        // Delegates to the contract's default onStop rather than to LifecycleEventObserver.
        super<SelfCareDepositPresenterContract>.onStop()
    }

    override fun sendDeposit(
        trip: Trip?,
        comment: String,
        resolution: SelfCareCreateCase.Resolution,
        documentList: List<UUID>,
        withRetry: Boolean
    ) {
        // Bike and authorization ids stay null when no trip is given; qualification and subtype
        // are always TRIP and STOLEN_BIKE.
        val deposit = SelfCareCreateCaseStolenBike(
            qualification = SelfCareCreateCase.Qualification.TRIP,
            bikeId = trip?.bikeId,
            authorizationId = trip?.authorizationId,
            subtype = SelfCareCreateCase.SubType.STOLEN_BIKE,
            resolution = resolution,
            documents = documentList,
            description = comment
        )

        // Expects userId to be a UUID; in the deposit flow uploadAttachmentsAndSend has already
        // checked it for null before reaching here.
        val accountId = accountManager.userId as UUID
        val request = SendSelfCareUseCase.Params(accountId, deposit)

        // Results are observed on the main thread because the callbacks touch the view. In the
        // deposit flow, showLoading runs a second time here on subscribe.
        useCases.sendSelfCareUseCase.execute(request)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe(this::onSendSubscribed)
            .subscribe(
                { onDepositResult(withRetry, it) },
                { onSendError(it) })
            .addTo(disposables)
    }

    override fun deposit(
        trip: Trip?,
        attachments: List<Attachment>,
        comment: String,
        resolution: SelfCareCreateCase.Resolution
    ) {
        _view.showLoading()
        uploadAttachmentsAndSend(
            trip,
            attachments,
            comment,
            resolution
        )
    }

    private fun onSendSubscribed(disposable: Disposable) {
        _view.showLoading()
    }

    /**
     * A result that carries an error and a thrown error (onSendError) both end in the same error
     * message; only a clean result passes withRetry on to the view.
     */
    private fun onDepositResult(withRetry: Boolean, result: ProcessResult) {
        if (result.hasError()) {
            _view.showErrorSendDeposit()
        } else _view.showDepositSent(withRetry)
    }

    private fun onSendError(error: Throwable) {
        _view.showErrorSendDeposit()
    }

    private var documents = arrayListOf<Document>()

    private fun onUploadError(error: Throwable) {
        _view.showErrorSendDeposit()
    }

    /**
     * Only ON_START and ON_STOP are forwarded; every other event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> {}
        }
    }

    private fun uploadAttachmentsAndSend(
        trip: Trip?,
        attachments: List<Attachment>,
        comment: String,
        resolution: SelfCareCreateCase.Resolution
    ) {
        val accountId = accountManager.userId

        // With no account id nothing is uploaded or sent, and the error is shown. An empty
        // attachment list still yields an empty list, so the case is sent with no documents. One
        // failed upload routes to onUploadError and no case is created.
        if(accountId != null) {
            // It emits a new Single for each Attachment then calls the subscribers action with the values of these Singles in list!
            val disposable = Observable
                .fromIterable(attachments) // Observable of Attachments
                .observeOn(schedulers.net)
                .flatMapSingle { uploadAttachment(accountId, it) } // Creates a single Upload request for each Attachment
                .toList() // collects the uploaded documents into a single list
                .observeOn(schedulers.mainThreadScheduler)
                .subscribe({ sendWithDocuments(trip, comment, resolution, it) }, { onUploadError(it) }) // subscriber's action

            // Added to disposables so the upload chain, and the send it triggers, can be cancelled
            // together with the other subscriptions.
            disposable.addTo(disposables)
        } else {
            _view.showErrorSendDeposit()
        }

    }

    /**
     * Returns the use case's Single unchanged; flatMapSingle merges these, so the collected list
     * follows completion order, which need not match attachment order.
     */
    private fun uploadAttachment(
        accountId: UUID,
        attachment: Attachment
    ) : SingleSource<Document> {
        val req = AttachmentUpload.Request(accountId, attachment)
        return useCases.uploadAttachmentUseCase.execute(req)
    }

    private fun sendWithDocuments(trip: Trip?, comment: String, resolution: SelfCareCreateCase.Resolution, list: List<Document>) {
        // Only the ids are sent, not the Document objects.
        val documentIds = list.map(Document::id)
        sendDeposit(
            trip,
            comment,
            resolution,
            documentIds,
            false
        )
    }
}
