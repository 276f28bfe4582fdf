package com.telmerio.vls.app.subscriptions;

import javax.inject.Provider;

import providers.ProviderUtils;

import subscriptionsrepository.SubscriptionsRepository;

import subscriptionsusecase.LoadSubscriptionsUseCase;

/**
 * Supplies LoadSubscriptionsUseCase via the module's bindLoadSubscriptionsUseCase; nothing is
 * cached, so every get() pulls a repository from repositoryProvider.
 */
public final class SubscriptionsUseCaseProvider implements Provider<LoadSubscriptionsUseCase> {
  private final SubscriptionsModule moduleInstance;

  private final Provider<SubscriptionsRepository> repositoryProvider;

  public SubscriptionsUseCaseProvider(SubscriptionsModule moduleInstance,
      Provider<SubscriptionsRepository> repositoryProvider) {
    this.moduleInstance = moduleInstance;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Static form for direct calls; the module result must not be null.
   */
  public static LoadSubscriptionsUseCase provide(SubscriptionsModule instance,
      SubscriptionsRepository repository) {
    return ProviderUtils.checkNotNull(instance.bindLoadSubscriptionsUseCase(repository));
  }

  @Override
  public LoadSubscriptionsUseCase get() {
    return provide(moduleInstance, repositoryProvider.get());
  }
}
