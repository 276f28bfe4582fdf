/*
 * Binds each of the four use case interfaces to its Impl class in the singleton component. These
 * @Provides methods carry no scope, so each injection of an interface gets whichever Impl instance
 * Hilt supplies at that point.
 */
package com.telmerio.vls.app.payments.transaction

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import offer.GetOfferUseCase
import usecases.GetSubscriptionUseCase
import usecases.GetTransactionProofUseCase
import usecases.GetTransactionUseCase

@Module
@InstallIn(SingletonComponent::class)
object TransactionBindings {

    @Provides
    fun provideGetOffer(impl: GetOfferUseCase.Impl): GetOfferUseCase = impl

    @Provides
    fun provideGetSubscription(impl: GetSubscriptionUseCase.Impl): GetSubscriptionUseCase = impl

    @Provides
    fun provideGetTransaction(impl: GetTransactionUseCase.Impl): GetTransactionUseCase = impl

    @Provides
    fun provideGetTransactionProof(impl: GetTransactionProofUseCase.Impl): GetTransactionProofUseCase =
        impl
}
