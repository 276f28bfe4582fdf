package com.telmerio.vls.app.subscriptions.details;

import detailsrepository.SubscriptionDetailsRepository;

import detailsusecase.LoadSubscriptionDetailsUseCase;

import javax.inject.Provider;

import providers.ProviderUtils;

/**
 * Yields a LoadSubscriptionDetailsUseCase, not a repository: the repository is only the input to
 * provideLoadSubscriptionDetails.
 */
public final class SubscriptionDetailsRepositoryProvider implements Provider<LoadSubscriptionDetailsUseCase> {
  private final SubscriptionModule moduleInstance;

  private final Provider<SubscriptionDetailsRepository> repositoryProvider;

  public SubscriptionDetailsRepositoryProvider(SubscriptionModule moduleInstance,
      Provider<SubscriptionDetailsRepository> repositoryProvider) {
    this.moduleInstance = moduleInstance;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Result must not be null; nothing is cached, so each get() resolves the repository again.
   */
  public static LoadSubscriptionDetailsUseCase provide(SubscriptionModule instance,
      SubscriptionDetailsRepository repository) {
    return ProviderUtils.checkNotNull(instance.provideLoadSubscriptionDetails(repository));
  }

  @Override
  public LoadSubscriptionDetailsUseCase get() {
    return provide(moduleInstance, repositoryProvider.get());
  }
}
