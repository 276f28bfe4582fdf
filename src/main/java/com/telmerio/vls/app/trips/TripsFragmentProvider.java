/*
 * Supplies the current Fragment as a TripsFragment, converted through TripsFragmentCaster.
 */
package com.telmerio.vls.app.trips;

import androidx.fragment.app.Fragment;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class TripsFragmentProvider implements Provider<TripsFragment> {
  private final Provider<Fragment> fragmentProvider;

  public TripsFragmentProvider(Provider<Fragment> fragmentProvider) {
    this.fragmentProvider = fragmentProvider;
  }

  public static TripsFragment provide(Fragment fragment) {
    // Throws through checkNotNullFromProvides if the caster returns null.
    return Preconditions.checkNotNullFromProvides(TripsFragmentCaster.INSTANCE.asTripsFragment(fragment));
  }

  @Override
  public TripsFragment get() {
    // No caching: each call converts the fragment that fragmentProvider gives at that moment.
    return provide(fragmentProvider.get());
  }
}
