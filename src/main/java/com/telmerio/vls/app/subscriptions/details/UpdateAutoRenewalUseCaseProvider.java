/*
 * Produces an UpdateAutoRenewalUseCase on demand. get() takes an UpdateAutoRenewalUseCaseImpl from
 * repositoryProvider and passes it, with the stored module, to provide, which calls
 * provideUpdateAutoRenewal and rejects a null result.
 */
package com.telmerio.vls.app.subscriptions.details;

import interactors.UpdateAutoRenewalUseCaseImpl;

import usecases.UpdateAutoRenewalUseCase;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Yields UpdateAutoRenewalUseCase from the module's provideUpdateAutoRenewal and an
 * UpdateAutoRenewalUseCaseImpl.
 */
public final class UpdateAutoRenewalUseCaseProvider implements Provider<UpdateAutoRenewalUseCase> {
  private final SubscriptionModule moduleInstance;

  /**
   * Supplies the UpdateAutoRenewalUseCaseImpl handed to provideUpdateAutoRenewal; it is queried
   * once per get().
   */
  private final Provider<UpdateAutoRenewalUseCaseImpl> repositoryProvider;

  public UpdateAutoRenewalUseCaseProvider(SubscriptionModule moduleInstance,
      Provider<UpdateAutoRenewalUseCaseImpl> repositoryProvider) {
    this.moduleInstance = moduleInstance;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Result must not be null; every get() resolves the repository again rather than reusing one.
   */
  public static UpdateAutoRenewalUseCase provide(SubscriptionModule instance,
      UpdateAutoRenewalUseCaseImpl repository) {
    // A null from provideUpdateAutoRenewal becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideUpdateAutoRenewal(repository));
  }

  @Override
  public UpdateAutoRenewalUseCase get() {
    return provide(moduleInstance, repositoryProvider.get());
  }
}
