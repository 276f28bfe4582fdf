/*
 * Binds SubscriptionPresenter to the SubscriptionActions interface through
 * SubscriptionModule.providePresenter. get takes the presenter from presenterProvider and hands
 * it, with the stored module, to the static provide.
 */
package com.telmerio.vls.app.subscriptions.details;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class SubscriptionDetailsPresenterProvider implements Provider<SubscriptionActions> {
  private final SubscriptionModule moduleInstance;

  /**
   * The source of the presenter that get wraps on every call.
   */
  private final Provider<SubscriptionPresenter> presenterProvider;

  public SubscriptionDetailsPresenterProvider(SubscriptionModule moduleInstance,
      Provider<SubscriptionPresenter> presenterProvider) {
    this.moduleInstance = moduleInstance;
    this.presenterProvider = presenterProvider;
  }

  public static SubscriptionActions provide(SubscriptionModule instance,
      SubscriptionPresenter presenter) {
    // Throws if providePresenter returns null, so the returned SubscriptionActions is never null.
    return Preconditions.checkNotNullFromProvides(instance.providePresenter(presenter));
  }

  @Override
  public SubscriptionActions get() {
    return provide(moduleInstance, presenterProvider.get());
  }
}
