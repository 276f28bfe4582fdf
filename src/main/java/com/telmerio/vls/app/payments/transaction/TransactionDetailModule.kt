package com.telmerio.vls.app.payments.transaction

import android.app.Activity
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import offer.GetOfferUseCase
import usecases.GetSubscriptionUseCase
import usecases.GetTransactionProofUseCase
import usecases.GetTransactionUseCase

@Module
@InstallIn(ActivityComponent::class)
class TransactionDetailModule {

    @Provides
    fun providePresenter(impl: TransactionDetailPresenter): TransactionDetailPresenterContract =
        impl

    /**
     * The activity itself implements TransactionDetailView, so the presenter talks to it directly.
     */
    @Provides
    fun provideView(activity: TransactionDetailActivity): TransactionDetailView =
        activity

    /**
     * The activity component exposes only Activity; provideView needs the detail screen itself.
     */
    @Provides
    fun provideActivity(activity: Activity): TransactionDetailActivity = activity as TransactionDetailActivity

    /**
     * The four use cases as one TransactionDetailUseCases. Named arguments keep each use case
     * on its matching property.
     */
    @Provides
    fun provideUseCases(
        getTransactionProof: GetTransactionProofUseCase,
        getTransaction: GetTransactionUseCase,
        getOffer: GetOfferUseCase,
        getSubscription: GetSubscriptionUseCase
    ): TransactionDetailUseCases = TransactionUseCasesImpl(
        transactionProof = getTransactionProof,
        transaction = getTransaction,
        offer = getOffer,
        subscription = getSubscription
    )

    /**
     * Plain holder with no logic. Each property simply exposes the use case it was given.
     */
    internal class TransactionUseCasesImpl(
        override val transactionProof: GetTransactionProofUseCase,
        override val transaction: GetTransactionUseCase,
        override val offer: GetOfferUseCase,
        override val subscription: GetSubscriptionUseCase
    ) : TransactionDetailUseCases
}
