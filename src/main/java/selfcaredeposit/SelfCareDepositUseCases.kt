/*
 * Gives the deposit presenter its two steps: uploading attachments and sending the case.
 */
package selfcaredeposit

import attachmentupload.AttachmentUpload
import selfcare.SendSelfCareUseCase

interface SelfCareDepositUseCases {
    val sendSelfCareUseCase: SendSelfCareUseCase
    val uploadAttachmentUseCase: AttachmentUpload
}
