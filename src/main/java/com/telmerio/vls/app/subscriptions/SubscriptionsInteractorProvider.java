package com.telmerio.vls.app.subscriptions;

import javax.inject.Provider;

import providers.ProviderUtils;

import subscriptionsusecase.LoadSubscriptionsUseCase;

/**
 * Yields a UseCasesProvider, built by the module's provideUseCases from one
 * LoadSubscriptionsUseCase.
 */
public final class SubscriptionsInteractorProvider implements Provider<UseCasesProvider> {
  private final SubscriptionsModule moduleInstance;

  private final Provider<LoadSubscriptionsUseCase> useCaseProvider;

  public SubscriptionsInteractorProvider(SubscriptionsModule moduleInstance,
      Provider<LoadSubscriptionsUseCase> useCaseProvider) {
    this.moduleInstance = moduleInstance;
    this.useCaseProvider = useCaseProvider;
  }

  /**
   * Result must not be null; get() calls useCaseProvider on every call.
   */
  public static UseCasesProvider provide(SubscriptionsModule instance,
      LoadSubscriptionsUseCase useCase) {
    return ProviderUtils.checkNotNull(instance.provideUseCases(useCase));
  }

  @Override
  public UseCasesProvider get() {
    return provide(moduleInstance, useCaseProvider.get());
  }
}
