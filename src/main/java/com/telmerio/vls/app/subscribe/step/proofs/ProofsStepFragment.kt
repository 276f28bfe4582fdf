/*
 * Shows the proofs step of the subscription flow: the required proofs sit in a RecyclerView backed
 * by ProofsAdapter. Picking, opening and removing attachments is forwarded to the presenter, which
 * calls back through the ProofsStepView methods to change the list. The picker launcher is
 * registered in onAttach, while the adapter and binding exist only from onCreateView and
 * onViewCreated. After each list change the validate button's enabled state is recomputed from
 * presenter.isValid, and the stepper validates the step through validateStep.
 */
package com.telmerio.vls.app.subscribe.step.proofs

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import attachments.AttachmentFactory
import com.telmerio.cyclocity.vls.core.domain.model.offers.Proof
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import com.telmerio.vls.app.permissions.PermissionChecker
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.SubscribeProofsStepBinding
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Completable
import com.telmerio.vls.widget.stepper.StepLifecycle
import com.telmerio.vls.widget.stepper.StepValidation
import com.telmerio.vls.widget.stepper.StepperView
import decorations.SpacingDecoration
import documents.Document
import java.util.UUID
import javax.inject.Inject
import launcher.UriLauncher
import proofsstep.ProofItem
import proofsstep.ProofsAdapter
import proofsstep.ProofsPresenterContract
import proofsstep.ProofsStepView

@AndroidEntryPoint(BaseFragment::class)
class ProofsStepFragment : Hilt_ProofsStepFragment(), ProofsStepView {

    @Inject
    override lateinit var presenter: ProofsPresenterContract

    @Inject
    lateinit var mPermissionChecker: PermissionChecker

    private lateinit var mAdapter: ProofsAdapter

    private lateinit var binding: SubscribeProofsStepBinding

    private lateinit var mPickAttachment: ActivityResultLauncher<UriLauncher.PickAttachmentContract.Input>

    private val attachmentFactory: AttachmentFactory = AttachmentFactory

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // registerForActivityResult has to be called before the fragment is created, which is why
        // it happens in onAttach; the picked Uri is handed to showAttachment.
        mPickAttachment = registerForActivityResult(UriLauncher.PickAttachmentContract()) {
            showAttachment(it)
        }

        attachPresenter(presenter, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SubscribeProofsStepBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAdapter = ProofsAdapter().apply {
            setOnAddListener(object : ProofsAdapter.OnAddListener {
                override fun onAdd(item: ProofItem, position: Int) {
                    pickAttachment()
                }
            })
            setOnOpenListener(object : ProofsAdapter.OnOpenListener {
                override fun onOpen(item: ProofItem, position: Int) {
                    // Only items that already carry a documentId can be opened; tapping any other
                    // item does nothing.
                    item.documentId?.let { presenter.downloadDocument(it) }
                }
            })
            setOnRemoveListener(object : ProofsAdapter.OnRemoveListener {
                override fun onRemove(item: ProofItem, position: Int) {
                    presenter.removeAttachment(item.proof)
                }
            })
        }

        binding.proofsListView
            .apply {
                addItemDecoration(SpacingDecoration(requireActivity()))
                adapter = mAdapter
                AndroidUtils.initRecyclerView(this)
            }

        // The stepper is looked up in the host activity by R.id.stepperView, so this assumes the
        // activity layout contains it.
        requireActivity().findViewById<StepperView>(R.id.stepperView).bindValidateButtons(
            binding.validateStep2Button
        )
    }

    override fun showProofs(proofs: List<Proof>) {
        // Items are set only while the adapter is empty, so later calls keep the existing rows and
        // any attachments on them.
        if (mAdapter.isEmpty()) {
            mAdapter.setItems(proofs.map { item ->
                ProofItem(item)
            })
        }
        updateValidateButton()
    }

    override fun showFailure() {
        AndroidUtils.showAlertDialog(requireActivity(), R.string.subscribe_step_2_fail)
            .setTitle(R.string.subscribe_step_2_title)
    }

    override fun showDownloadProgress() {
        showProgress(getString(R.string.download_in_progress))
    }

    override fun showSendingProgress() {
        showProgress(getString(R.string.sending_in_progress))
    }

    override fun showUploadProgress() {
        showProgress(getString(R.string.sending_in_progress))
    }

    override fun clearProofs() {
        mAdapter.clearAttachments()
        updateValidateButton()
    }

    override fun onAttachmentAdded(attachment: Attachment, documentId: UUID) {
        mAdapter.addAttachment(attachment, documentId)
        updateValidateButton()
    }

    override fun onAttachmentRemoved(item: ProofItem) {
        mAdapter.removeAttachment(item)
        updateValidateButton()
    }

    private fun showAttachment(uri: Uri?) {
        // A null Uri produces no attachment.
        uri?.let {
            // When the content resolver reports no type, "image/jpg" is used.
            val mime = requireActivity().contentResolver.getType(it) ?: "image/jpg"

            val attachment = attachmentFactory.fromUri(
                requireActivity(),
                it,
                mime
            )

            presenter.addAttachment(attachment)
        }
    }

    override fun openDocument(document: Document) {
        UriLauncher.openDocument(requireActivity(), document)
    }

    private fun updateValidateButton() {
        binding.validateStep2Button.isEnabled = presenter.isValid()
    }

    /**
     * The name is built from the adapter's data size, so a size of 3 gives "attachment_3.jpg"
     * whatever type is actually picked.
     */
    private fun buildFileName(): String {
        val id = mAdapter.dataSize()
        return "attachment_$id.jpg"
    }

    fun pickAttachment() {
        // The picker is launched only when the permission callback reports true, and it accepts
        // any MIME type.
        mPermissionChecker.checkPermissions(requireActivity(), null) {
            if (it) mPickAttachment.launch(
                UriLauncher.PickAttachmentContract.Input(
                    buildFileName(),
                    "*/*"
                )
            )
        }
    }

    override fun getProofs(): List<ProofItem> {
        return mAdapter.items
    }

    override fun showRemoveError(error: Throwable) {
        AndroidUtils.showAlertDialog(requireActivity(), R.string.document_remove)
    }

    /**
     * Runs when the stepper validates proofsStep and simply returns the presenter's Completable.
     */
    @StepValidation(step = R.id.proofsStep, work = StepLifecycle.Work.VALIDATE)
    fun validateStep(): Completable = presenter.validate()
}
