/*
 * Lets the user pick up to five attachments, 50,000,000 bytes in total and of a fixed set of
 * extensions, for a stolen-bike deposit. The picker launcher is registered in onAttach. Attachment
 * URIs passed in the arguments are fed through the same path as URIs the picker returns:
 * AttachmentFactory turns each one into an Attachment, and addAttachmentToAdapter checks it and
 * adds it to the adapter. Confirm places the adapter's items into a fragment result under
 * DepositAttachmentRequest and pops back. onViewCreated must create the adapter before reading
 * arguments, because adding an attachment uses it.
 */
package com.telmerio.vls.app.selfcare.stolenbike.deposit.attachment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import com.telmerio.vls.app.permissions.PermissionChecker
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.FragmentSelfCareDepositAttachmentBinding
import app.intent.getAttachmentUris
import app.intent.putAttachments
import attachments.AttachmentFactory
import com.telmerio.vls.app.base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import launcher.UriLauncher
import selfcareattachment.SelfCareDepositAttachmentAdapter
import java.util.Locale
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class SelfCareDepositAttachmentFragment : Hilt_SelfCareDepositAttachmentFragment() {

    private lateinit var binding: FragmentSelfCareDepositAttachmentBinding
    private lateinit var adapter: SelfCareDepositAttachmentAdapter
    /**
     * True when the arguments carried at least one URI; it keeps confirm enabled even if those
     * URIs were rejected or later removed.
     */
    private var hasAttachments: Boolean = false

    private lateinit var mPickAttachment: ActivityResultLauncher<UriLauncher.Contract.Input>
    private val attachmentFactory = AttachmentFactory

    private fun addAttachmentFromUri(uri: Uri?) {
        // A null URI, such as a cancelled pick, is ignored. When the resolver knows no MIME type,
        // "image/jpg" is used instead.
        uri?.let {
            addAttachmentToAdapter(
                attachmentFactory.fromUri(
                    activity = appCompatActivity,
                    uri = it,
                    mimeType = appCompatActivity.contentResolver.getType(it) ?: "image/jpg"
                )
            )
        }
    }

    @Inject
    lateinit var mPermissionChecker : PermissionChecker

    private fun addAttachmentToAdapter(attachment: Attachment) {
        val allowedTypes = listOf("png", "gif", "jpeg", "jpg", "pdf", "doc", "docx", "txt")
        // The type is the lowercased text after the last dot, for example "Scan.PDF" gives "pdf".
        // A name without a dot yields the whole name, and a null name yields "", so both are
        // rejected below.
        val type = if (attachment.fileName != null) {
            (attachment.fileName!!.substring(attachment.fileName!!.lastIndexOf(".") + 1)).lowercase(Locale.getDefault())
        } else ""
        // Checks run in order: total size, then count, then type. For example, 48,000,000 bytes
        // already held plus a 3,000,000-byte file reaches the limit and is refused. A total of
        // exactly 50,000,000 is refused too, because the test is >=.
        if ((adapter.totalFileSize() + attachment.size) >= 50_000_000L) {
            val maxSize = Formatter.formatFileSize(context, 50_000_000L)
            AndroidUtils.showToast(
                appCompatActivity,
                getString(R.string.you_can_not_join_more_than_size_files, maxSize)
            )
        } else if (adapter.dataCount() >= 5) {
            AndroidUtils.showToast(
                appCompatActivity,
                getString(R.string.you_can_not_join_more_than_n_files, 5)
            )
        } else if (type !in allowedTypes) {
            AndroidUtils.showToast(
                appCompatActivity,
                getString(R.string.document_picker_choose_not_supported_message)
            )
        } else {
            adapter.addItem(attachment)
            updateConfirmButtonState()
        }
    }

    /**
     * Throws if the host activity is not an AppCompatActivity.
     */
    private val appCompatActivity: AppCompatActivity
        get() = (requireActivity() as? AppCompatActivity) ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach, since the Activity Result API requires registration before the
        // fragment is started.
        mPickAttachment = registerForActivityResult(UriLauncher.Contract(), ::addAttachmentFromUri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelfCareDepositAttachmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before readArguments adds attachments to it.
        initAdapter()
        readArguments()
        setupViews()
    }

    private fun initAdapter() {
        adapter = SelfCareDepositAttachmentAdapter()
        adapter.setOnRemoveListener { _, item, _ ->
            adapter.removeItem(item)
            updateConfirmButtonState()
        }
        binding.attachmentsList.adapter = adapter
    }

    private fun nextAttachmentFileName(): String {
        // The current count sets the index, so with two items the name is "attachment_2.jpg";
        // after a removal, a name can repeat.
        val index = adapter.dataCount()
        return "attachment_$index.jpg"
    }

    private fun setupViews() {
        // These figures repeat the 50,000,000-byte and five-file limits coded in
        // addAttachmentToAdapter and must be changed with them.
        binding.maxText.text = getString(R.string.selfcare_deposit_max, 50L, 5)

        binding.backButton.setOnClickListener { onBackClick(it) }
        binding.confirmButton.setOnClickListener { onConfirmClick(it) }
        binding.addButton.setOnClickListener { onAddClick(it) }

        this.updateConfirmButtonState()
    }

    private fun onConfirmClick(view: View) {
        val bundle = Bundle()
        // Copies the adapter's items into a fresh ArrayList for the bundle.
        bundle.putAttachments(ArrayList(adapter.items()))
        setFragmentResult(DepositAttachmentRequest, bundle)
        findNavController().popBackStack()
    }

    private fun onBackClick(view: View) {
        findNavController().popBackStack()
    }

    private fun onAddClick(view: View) {
        launchAttachmentPicker()
    }

    private fun readArguments() {
        arguments?.let { args ->
            val uris = args.getAttachmentUris()
            hasAttachments = uris?.isNotEmpty() ?: false
            // Removes this entry from the arguments after reading, so the bundle no longer holds
            // it when onViewCreated runs again.
            args.remove("ATTACHMENT_URI")
            // map is used only for its side effect of adding each URI.
            uris?.map { addAttachmentFromUri(Uri.parse(it)) }
        }
    }

    private fun updateConfirmButtonState() {
        binding.confirmButton.isEnabled = hasAttachments || (adapter.dataCount() > 0)
    }

    private fun launchAttachmentPicker() {
        // The picker opens only when permission is granted; a denial leaves the screen unchanged.
        mPermissionChecker.checkPermissions(requireActivity(), null){ permissionGranted ->
            if(permissionGranted) {
                mPickAttachment.launch(
                    UriLauncher.Contract.Input(
                        newAttachmentFileName = nextAttachmentFileName(),
                        supportedMimeTypes = arrayOf("image/*", "application/pdf", "application/msword", "text/plain", "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                    )
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Result key that the screen receiving the attachments must listen on.
         */
        const val DepositAttachmentRequest = "DEPOSIT_ATTACHMENT_REQUEST"
    }
}
