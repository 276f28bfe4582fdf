/*
 * The static provide can be used with a LoadSubscriptionsImpl already at hand, while get first
 * draws one from repositoryProvider. Both routes end in the same module call and the same null
 * check.
 */
package com.telmerio.vls.app.subscriptions;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import data.LoadSubscriptionsImpl;

import domain.LoadSubscriptions;

/**
 * Supplies LoadSubscriptions via the module's bindLoadSubscriptionsUseCase; nothing is
 * cached, so every get() pulls a repository from repositoryProvider.
 */
public final class SubscriptionsUseCaseProvider implements Provider<LoadSubscriptions> {
  private final SubscriptionsModule moduleInstance;

  /**
   * Yields the LoadSubscriptionsImpl that the module converts to LoadSubscriptions.
   */
  private final Provider<LoadSubscriptionsImpl> repositoryProvider;

  public SubscriptionsUseCaseProvider(SubscriptionsModule moduleInstance,
      Provider<LoadSubscriptionsImpl> repositoryProvider) {
    this.moduleInstance = moduleInstance;
    this.repositoryProvider = repositoryProvider;
  }

  public static LoadSubscriptions provide(SubscriptionsModule instance,
      LoadSubscriptionsImpl repository) {
    // checkNotNullFromProvides throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindLoadSubscriptionsUseCase(repository));
  }

  @Override
  public LoadSubscriptions get() {
    return provide(moduleInstance, repositoryProvider.get());
  }
}
