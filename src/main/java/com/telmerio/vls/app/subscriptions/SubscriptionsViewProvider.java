/*
 * Dagger provider for SubscriptionsView: each get takes a fragment from its provider and passes it
 * to the module's bindView. The static provide builds the view for callers without a provider
 * instance.
 */
package com.telmerio.vls.app.subscriptions;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Yields SubscriptionsView, which the module's bindView makes from a SubscriptionsFragment.
 */
public final class SubscriptionsViewProvider implements Provider<SubscriptionsView> {
  private final SubscriptionsModule moduleInstance;

  private final Provider<SubscriptionsFragment> fragmentProvider;

  public SubscriptionsViewProvider(SubscriptionsModule moduleInstance,
      Provider<SubscriptionsFragment> fragmentProvider) {
    this.moduleInstance = moduleInstance;
    this.fragmentProvider = fragmentProvider;
  }

  public static SubscriptionsView provide(SubscriptionsModule instance,
      SubscriptionsFragment fragment) {
    // checkNotNullFromProvides throws if bindView returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindView(fragment));
  }

  @Override
  public SubscriptionsView get() {
    // The fragment is looked up on every get(); no view is kept here.
    return provide(moduleInstance, fragmentProvider.get());
  }
}
