/*
 * Exposes a TripsPresenter as TripsPresenterContract through TripsModule.bindPresenter. get takes
 * the presenter from presenterProvider and passes it through the static provide.
 */
package com.telmerio.vls.app.trips;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class TripsPresenterProvider implements Provider<TripsPresenterContract> {
  private final TripsModule moduleInstance;

  private final Provider<TripsPresenter> presenterProvider;

  public TripsPresenterProvider(TripsModule moduleInstance,
      Provider<TripsPresenter> presenterProvider) {
    this.moduleInstance = moduleInstance;
    this.presenterProvider = presenterProvider;
  }

  public static TripsPresenterContract provide(TripsModule instance, TripsPresenter presenter) {
    // Throws if bindPresenter returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindPresenter(presenter));
  }

  @Override
  public TripsPresenterContract get() {
    // This class caches nothing, so any reuse of the presenter depends on presenterProvider.
    return provide(moduleInstance, presenterProvider.get());
  }
}
