/*
 * Dagger provider that passes a LoadSubscriptionDetailsUseCaseImpl to the module's
 * provideLoadSubscriptionDetails and returns the result as LoadSubscriptionDetailsUseCase. The
 * module and implementation provider are held from construction; the static provide serves callers
 * that already have both.
 */
package com.telmerio.vls.app.subscriptions.details;

import interactors.LoadSubscriptionDetailsUseCaseImpl;

import usecases.LoadSubscriptionDetailsUseCase;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Yields a LoadSubscriptionDetailsUseCase, not a repository: the repository is only the input to
 * provideLoadSubscriptionDetails.
 */
public final class LoadSubscriptionDetailsUseCaseProvider implements Provider<LoadSubscriptionDetailsUseCase> {
  private final SubscriptionModule moduleInstance;

  private final Provider<LoadSubscriptionDetailsUseCaseImpl> repositoryProvider;

  public LoadSubscriptionDetailsUseCaseProvider(SubscriptionModule moduleInstance,
      Provider<LoadSubscriptionDetailsUseCaseImpl> repositoryProvider) {
    this.moduleInstance = moduleInstance;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Result must not be null; nothing is cached, so each get() resolves the repository again.
   */
  public static LoadSubscriptionDetailsUseCase provide(SubscriptionModule instance,
      LoadSubscriptionDetailsUseCaseImpl repository) {
    // Throws when the module returns null, so this binding never yields null.
    return Preconditions.checkNotNullFromProvides(instance.provideLoadSubscriptionDetails(repository));
  }

  @Override
  public LoadSubscriptionDetailsUseCase get() {
    // The module is called each time, so whether callers share one use case depends on the module
    // method and the implementation's provider.
    return provide(moduleInstance, repositoryProvider.get());
  }
}
