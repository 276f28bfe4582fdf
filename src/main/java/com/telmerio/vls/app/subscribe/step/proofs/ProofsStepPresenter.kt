/*
 * Drives the proofs step: on each start it shows the selected offer's proofs. It uploads,
 * downloads and deletes account documents as the user attaches, opens or removes them, reporting
 * back through the view. The view holds the proof list with each proof's document id, and validate
 * copies those ids into the shared UserChoices for later steps. All subscriptions go into one
 * CompositeDisposable, which is disposed on ON_DESTROY.
 */
package com.telmerio.vls.app.subscribe.step.proofs

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import choices.UserChoices
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.offers.Proof
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import com.telmerio.vls.widget.stepper.StepException
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import offer.SelectOffer
import proofsstep.ProofsPresenterContract
import proofsstep.ProofsStepView
import repositories.DocumentsRepository
import scheduling.SchedulerProvider
import java.util.UUID
import javax.inject.Inject

/**
 * The offer's required proofs, each with a document of the account; done once each has one.
 */
class ProofsStepPresenter @Inject constructor(
    private val view: ProofsStepView,
    private val selectOffer: SelectOffer,
    private val documents: DocumentsRepository,
    private val accountManager: AccountManager,
    private val userChoices: UserChoices,
    private val schedulers: SchedulerProvider
) : ProofsPresenterContract, LifecycleEventObserver {

    override val disposables = CompositeDisposable()

    /**
     * This is read on every call, so it follows the current sign-in; the !! throws when no user is
     * signed in.
     */
    private val accountId get() = accountManager.userId!!

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // A null proof list shows as empty.
            Lifecycle.Event.ON_START -> view.showProofs(selectOffer.current().offer().proofs.orEmpty())
            Lifecycle.Event.ON_DESTROY -> dispose()
            else -> Unit
        }
    }

    /** Runs on the main thread with [progress] shown. */
    private fun <T : Any> Single<T>.showing(progress: () -> Unit, onSuccess: (T) -> Unit) =
        observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { progress() }
            .doFinally(view::hideLoading)
            .subscribe(onSuccess, view::showErrorDialog)
            .addTo(disposables)

    override fun addAttachment(attachment: Attachment) {
        // The document id comes from the upload's result, so the view gets it only after the
        // upload succeeds; a failure goes to showErrorDialog.
        documents.uploadDocument(accountId, attachment, true)
            .showing(view::showUploadProgress) { view.onAttachmentAdded(attachment, it.documentId) }
    }

    override fun downloadDocument(documentId: UUID) {
        documents.getDocument(documentId, false).showing(view::showDownloadProgress, view::openDocument)
    }

    /** Deletes the proof's document; the other proofs keep theirs. */
    override fun removeAttachment(proof: Proof) {
        // first throws NoSuchElementException if the view lists no item for this proof.
        val removed = view.getProofs().first { it.proof == proof }
        // listOfNotNull sends an empty list when the proof has no document yet.
        documents.deleteDocuments(accountId, listOfNotNull(removed.documentId), true)
            .observeOn(schedulers.mainThreadScheduler)
            .doOnSubscribe { view.showSendingProgress() }
            .doFinally(view::hideLoading)
            .subscribe({ view.onAttachmentRemoved(removed) }, view::showRemoveError)
            .addTo(disposables)
    }

    /**
     * True as soon as any one proof has a document.
     */
    override fun isValid() = view.getProofs().any { it.documentId != null }

    /**
     * Deferred so the proofs are read when the step validates, not when the Completable is built.
     * With ids [a, null] the failure shows and the step errors; with [a, b], UserChoices gets [a,
     * b]; an empty list passes with no documents.
     */
    override fun validate(): Completable = Completable.defer {
        val proofs = view.getProofs()
        if (proofs.any { it.documentId == null }) {
            view.showFailure()
            Completable.error(StepException.Validation())
        } else {
            userChoices.documents = proofs.map { it.documentId!! }
            Completable.complete()
        }
    }
}
