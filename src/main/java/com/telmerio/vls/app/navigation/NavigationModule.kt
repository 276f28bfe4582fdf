/*
 * Wires navigation dependencies for each fragment component: the presenter contract resolves to
 * NavigationPresenter and the view to the cast NavigationFragment.
 */
package com.telmerio.vls.app.navigation

import account.GetAccount
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

@Module
@InstallIn(FragmentComponent::class)
class NavigationModule {
    @Provides
    fun providePresenter(impl: NavigationPresenter): NavigationPresenterContract = impl

    @Provides
    fun provideView(fragment: NavigationFragment): NavigationView = fragment

    @Provides
    fun provideUseCases(getAccount: GetAccount): NavigationUseCases {
        return GetAccountUseCases(getAccount)
    }

    /**
     * Private adapter holding GetAccount so the presenter receives it only through
     * NavigationUseCases.
     */
    private class GetAccountUseCases(
        private val getAccount: GetAccount
    ) : NavigationUseCases
}
