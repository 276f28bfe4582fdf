package com.telmerio.vls.app.subscriptions.details;

import detailsrepository.AutoRenewalRepository;

import detailsusecase.UpdateAutoRenewalUseCase;

import javax.inject.Provider;

import providers.ProviderUtils;

/**
 * Yields UpdateAutoRenewalUseCase from the module's provideUpdateAutoRenewal and an
 * AutoRenewalRepository.
 */
public final class SubscriptionDetailsInteractorProvider implements Provider<UpdateAutoRenewalUseCase> {
  private final SubscriptionModule moduleInstance;

  private final Provider<AutoRenewalRepository> repositoryProvider;

  public SubscriptionDetailsInteractorProvider(SubscriptionModule moduleInstance,
      Provider<AutoRenewalRepository> repositoryProvider) {
    this.moduleInstance = moduleInstance;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Result must not be null; every get() resolves the repository again rather than reusing one.
   */
  public static UpdateAutoRenewalUseCase provide(SubscriptionModule instance,
      AutoRenewalRepository repository) {
    return ProviderUtils.checkNotNull(instance.provideUpdateAutoRenewal(repository));
  }

  @Override
  public UpdateAutoRenewalUseCase get() {
    return provide(moduleInstance, repositoryProvider.get());
  }
}
