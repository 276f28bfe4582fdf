/*
 * Supplies the current Fragment as a SubscriptionsFragment, converting it through
 * SubscriptionsFragmentCaster.
 */
package com.telmerio.vls.app.subscriptions;

import androidx.fragment.app.Fragment;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class SubscriptionsFragmentProvider implements Provider<SubscriptionsFragment> {
  private final Provider<Fragment> fragmentProvider;

  public SubscriptionsFragmentProvider(Provider<Fragment> fragmentProvider) {
    this.fragmentProvider = fragmentProvider;
  }

  public static SubscriptionsFragment provide(Fragment fragment) {
    // checkNotNullFromProvides throws if the caster returns null, so callers never get null.
    return Preconditions.checkNotNullFromProvides(SubscriptionsFragmentCaster.INSTANCE.asSubscriptionsFragment(fragment));
  }

  @Override
  public SubscriptionsFragment get() {
    // Nothing is cached: each call converts whatever fragmentProvider yields at that moment.
    return provide(fragmentProvider.get());
  }
}
