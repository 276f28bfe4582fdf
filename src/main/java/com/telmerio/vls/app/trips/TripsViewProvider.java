/*
 * Produces TripsView on demand. get() takes the current TripsFragment from fragmentProvider and
 * passes it, with the stored module, to provide, which returns bindView's result and throws
 * NullPointerException on null.
 */
package com.telmerio.vls.app.trips;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Yields TripsView from the module's bindView applied to a TripsFragment.
 */
public final class TripsViewProvider implements Provider<TripsView> {
  private final TripsModule moduleInstance;

  private final Provider<TripsFragment> fragmentProvider;

  public TripsViewProvider(TripsModule moduleInstance,
      Provider<TripsFragment> fragmentProvider) {
    this.moduleInstance = moduleInstance;
    this.fragmentProvider = fragmentProvider;
  }

  /**
   * Result must not be null; the fragment is looked up on each get().
   */
  public static TripsView provide(TripsModule instance, TripsFragment fragment) {
    // bindView's result is returned as it is; only null is rejected.
    return Preconditions.checkNotNullFromProvides(instance.bindView(fragment));
  }

  @Override
  public TripsView get() {
    return provide(moduleInstance, fragmentProvider.get());
  }
}
