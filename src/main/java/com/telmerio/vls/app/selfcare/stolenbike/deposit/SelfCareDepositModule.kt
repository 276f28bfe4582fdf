/*
 * Wires the deposit screen: its view is the hosting fragment, its presenter the concrete class,
 * and its use cases an object wrapping the injected send and upload implementations.
 */
package com.telmerio.vls.app.selfcare.stolenbike.deposit

import androidx.fragment.app.Fragment
import attachmentupload.AttachmentUpload
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import selfcare.SendSelfCareUseCase
import selfcaredeposit.SelfCareDepositPresenterContract
import selfcaredeposit.SelfCareDepositUseCases
import selfcaredeposit.SelfCareDepositView

@Module
@InstallIn(FragmentComponent::class)
object SelfCareDepositModule {
    @Provides
    fun provideView(fragment: Fragment): SelfCareDepositView = fragment as SelfCareDepositFragment

    @Provides
    fun providePresenter(impl: SelfCareDepositPresenter): SelfCareDepositPresenterContract = impl

    @Provides
    fun provideUseCases(send: SendSelfCareUseCase, upload: AttachmentUpload.Impl): SelfCareDepositUseCases =
        object : SelfCareDepositUseCases {
            override val sendSelfCareUseCase = send
            override val uploadAttachmentUseCase: AttachmentUpload = upload
        }
}
