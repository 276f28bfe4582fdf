/*
 * Binds the use case implementations and the app scheduler provider as app-wide singletons.
 * Presenter state and the use case bundle are built anew for each injection.
 */
package com.telmerio.vls.app.base

import app.di.AppSchedulers
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import scheduling.SchedulerProvider
import usecase.Authenticate
import usecase.GetAccountId
import usecase.InitBehavior

@Module
@InstallIn(SingletonComponent::class)
class BaseModule {
    @Provides
    @Singleton
    fun provideAuthenticate(impl: Authenticate.AuthenticateImpl): Authenticate = impl

    @Provides
    @Singleton
    fun provideAccountId(impl: GetAccountId.GetAccountIdImpl): GetAccountId = impl

    @Provides
    @Singleton
    fun provideInitBehavior(impl: InitBehavior.InitBehaviorImpl): InitBehavior = impl

    @Provides
    @Singleton
    fun provideSchedulers(): SchedulerProvider = AppSchedulers()

    /**
     * This binding is unscoped and PresenterStateImpl has no scope, so every presenter that
     * injects it gets its own fresh auth state.
     */
    @Provides
    fun provideState(impl: PresenterStateImpl): PresenterState = impl

    /**
     * A new bundle is made per injection, but the three use cases inside are singletons, so every
     * bundle shares the same instances.
     */
    @Provides
    fun provideUseCases(
        authenticate: Authenticate,
        initBehavior: InitBehavior,
        getAccountId: GetAccountId
    ): UseCases =
        UseCasesImpl(authenticate, initBehavior, getAccountId)
}
