/*
 * Wires the payments screen together in the fragment component. The fragment serves as the view,
 * PaymentsPresenter as the presenter contract, and each use case Impl stands behind its interface.
 * The two use cases are bundled into one PaymentsUseCases holder. Together with the caster, this
 * satisfies every constructor parameter of PaymentsPresenter that this module supplies.
 */
package com.telmerio.vls.app.payments

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import usecases.GetBalanceUseCase
import usecases.GetTransactionsUseCase

@Module
@InstallIn(FragmentComponent::class)
class PaymentsModule {

    @Provides
    fun provideView(fragment: PaymentsFragment): PaymentsView {
        return fragment
    }

    @Provides
    fun providePresenter(impl: PaymentsPresenter): PaymentsPresenterContract {
        return impl
    }

    @Provides
    fun provideUseCases(
        balanceUseCase: GetBalanceUseCase,
        transactionsUseCase: GetTransactionsUseCase
    ): PaymentsUseCases {
        return PaymentsUseCasesImpl(balanceUseCase, transactionsUseCase)
    }

    /**
     * A private holder that only carries the two injected use cases to satisfy the
     * PaymentsUseCases interface.
     */
    private class PaymentsUseCasesImpl(
        override val balanceUseCase: GetBalanceUseCase,
        override val transactionsUseCase: GetTransactionsUseCase
    ) : PaymentsUseCases

    @Provides
    fun provideGetBalanceUseCase(impl: GetBalanceUseCase.Impl): GetBalanceUseCase {
        return impl
    }

    @Provides
    fun provideGetTransactionsUseCase(impl: GetTransactionsUseCase.Impl): GetTransactionsUseCase {
        return impl
    }

}
