/*
 * Exposes a SubscriptionsPresenter as PresenterContract by passing it through
 * SubscriptionsModule.bindPresenter. get takes the presenter from presenterProvider and delegates
 * to the static provide.
 */
package com.telmerio.vls.app.subscriptions;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class SubscriptionsPresenterProvider implements Provider<PresenterContract> {
  private final SubscriptionsModule moduleInstance;

  private final Provider<SubscriptionsPresenter> presenterProvider;

  public SubscriptionsPresenterProvider(SubscriptionsModule moduleInstance,
      Provider<SubscriptionsPresenter> presenterProvider) {
    this.moduleInstance = moduleInstance;
    this.presenterProvider = presenterProvider;
  }

  public static PresenterContract provide(SubscriptionsModule instance,
      SubscriptionsPresenter presenter) {
    // A null from bindPresenter throws here instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(instance.bindPresenter(presenter));
  }

  @Override
  public PresenterContract get() {
    // This class caches nothing, so any sharing of the presenter depends on presenterProvider.
    return provide(moduleInstance, presenterProvider.get());
  }
}
