/*
 * Turns a LoadTripsUseCaseImpl into the LoadTripsUseCase interface through
 * TripsModule.bindLoadTrips. get draws the implementation from loadTripsImplProvider and delegates
 * to the static provide.
 */
package com.telmerio.vls.app.trips;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import tripsdomain.LoadTripsUseCase;

import tripsdata.LoadTripsUseCaseImpl;

public final class TripsUseCaseProvider implements Provider<LoadTripsUseCase> {
  private final TripsModule moduleInstance;

  private final Provider<LoadTripsUseCaseImpl> loadTripsImplProvider;

  public TripsUseCaseProvider(TripsModule moduleInstance,
      Provider<LoadTripsUseCaseImpl> loadTripsImplProvider) {
    this.moduleInstance = moduleInstance;
    this.loadTripsImplProvider = loadTripsImplProvider;
  }

  public static LoadTripsUseCase provide(TripsModule instance,
      LoadTripsUseCaseImpl loadTripsUseCaseImpl) {
    // checkNotNullFromProvides throws if bindLoadTrips returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindLoadTrips(loadTripsUseCaseImpl));
  }

  @Override
  public LoadTripsUseCase get() {
    // Requests an implementation anew on each call; no result is cached.
    return provide(moduleInstance, loadTripsImplProvider.get());
  }
}
