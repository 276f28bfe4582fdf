package com.telmerio.vls.app.navigation

import account.GetAccount

/**
 * Binds the presenter and use cases, and uses the fragment itself as the view.
 */
class NavigationModule {
    fun providePresenter(impl: NavigationPresenter): NavigationPresenterContract = impl

    fun provideView(activity: NavigationFragment): NavigationView = activity

    fun provideUseCases(getAccount: GetAccount): NavigationUseCases {
        return GetAccountUseCases(getAccount)
    }

    private class GetAccountUseCases(
        private val getAccount: GetAccount
    ) : NavigationUseCases
}
