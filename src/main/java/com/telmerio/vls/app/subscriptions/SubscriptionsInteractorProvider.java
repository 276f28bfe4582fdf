/*
 * Passes the LoadSubscriptions from useCaseProvider, together with the stored module, into the
 * static provide. Callers can also use provide directly, without a provider instance.
 */
package com.telmerio.vls.app.subscriptions;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import domain.LoadSubscriptions;

/**
 * Yields a UseCasesProvider, built by the module's provideUseCases from one
 * LoadSubscriptions.
 */
public final class SubscriptionsInteractorProvider implements Provider<UseCasesProvider> {
  private final SubscriptionsModule moduleInstance;

  private final Provider<LoadSubscriptions> useCaseProvider;

  public SubscriptionsInteractorProvider(SubscriptionsModule moduleInstance,
      Provider<LoadSubscriptions> useCaseProvider) {
    this.moduleInstance = moduleInstance;
    this.useCaseProvider = useCaseProvider;
  }

  public static UseCasesProvider provide(SubscriptionsModule instance,
      LoadSubscriptions useCase) {
    // A null from provideUseCases makes checkNotNullFromProvides throw rather than return.
    return Preconditions.checkNotNullFromProvides(instance.provideUseCases(useCase));
  }

  @Override
  public UseCasesProvider get() {
    // Pulls a new LoadSubscriptions from useCaseProvider on every call and keeps no result.
    return provide(moduleInstance, useCaseProvider.get());
  }
}
