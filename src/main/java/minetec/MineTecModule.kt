/*
 * Supplies the parts of the MineTec checkout step: the GetCheckoutInfos implementation,
 * MineTecPresenter as MineTecActions, a use-case bundle that pairs GetCheckoutInfos with
 * RegisterCB, and the fragment as MineTecView.
 */
package minetec

import checkout.GetCheckoutInfos
import checkout.RegisterCB
import com.telmerio.vls.app.pay.step.minetec.MineTecFragment
import com.telmerio.vls.app.pay.step.minetec.MineTecPresenter

class MineTecModule {
    fun provideGetCheckoutInfosUseCase(impl: GetCheckoutInfos.Impl): GetCheckoutInfos = impl

    fun provideMineTecPresenter(impl: MineTecPresenter): MineTecActions = impl

    fun provideMineTecUseCases(
        getCheckoutInfosUseCase: GetCheckoutInfos,
        registerCBUseCase: RegisterCB
    ): MineTecUseCases = MineTecUseCasesImpl(getCheckoutInfosUseCase, registerCBUseCase)

    /**
     * The fragment itself is returned, so MineTecFragment must implement MineTecView.
     */
    fun provideMineTecView(fragment: MineTecFragment): MineTecView = fragment
}
