/*
 * Wires the screen for Hilt's fragment component: the fragment serves as the view, and
 * SubscriptionsPresenter serves as the contract. LoadSubscriptionsImpl is the use case, wrapped in
 * a private provider so that the presenter receives it through UseCasesProvider.
 */
package com.telmerio.vls.app.subscriptions

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import data.LoadSubscriptionsImpl
import domain.LoadSubscriptions

@Module
@InstallIn(FragmentComponent::class)
internal class SubscriptionsModule {

    private class LoadSubscriptionsProvider(
        private val loadSubscriptions: LoadSubscriptions
    ) : UseCasesProvider {
        override fun getLoadSubscriptions(): LoadSubscriptions = loadSubscriptions
    }

    @Provides
    fun bindView(fragment: SubscriptionsFragment): SubscriptionsView = fragment

    @Provides
    fun bindPresenter(impl: SubscriptionsPresenter): PresenterContract = impl

    @Provides
    fun provideUseCases(loadSubscriptions: LoadSubscriptions): UseCasesProvider =
        LoadSubscriptionsProvider(loadSubscriptions)

    @Provides
    fun bindLoadSubscriptionsUseCase(impl: LoadSubscriptionsImpl): LoadSubscriptions = impl
}
