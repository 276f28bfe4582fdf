/*
 * Builds a LoadTripsProvider through TripsModule.provideLoadTripsProvider from the
 * LoadTripsUseCase that loadTripsUseCaseProvider yields. get fetches the use case and delegates to
 * the static provide.
 */
package com.telmerio.vls.app.trips;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import tripsdomain.LoadTripsUseCase;

public final class TripsInteractorProvider implements Provider<LoadTripsProvider> {
  private final TripsModule moduleInstance;

  private final Provider<LoadTripsUseCase> loadTripsUseCaseProvider;

  public TripsInteractorProvider(TripsModule moduleInstance,
      Provider<LoadTripsUseCase> loadTripsUseCaseProvider) {
    this.moduleInstance = moduleInstance;
    this.loadTripsUseCaseProvider = loadTripsUseCaseProvider;
  }

  public static LoadTripsProvider provide(TripsModule instance, LoadTripsUseCase useCase) {
    // A null from the module throws in checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(instance.provideLoadTripsProvider(useCase));
  }

  @Override
  public LoadTripsProvider get() {
    // Requests a fresh use case on every call; nothing is kept here.
    return provide(moduleInstance, loadTripsUseCaseProvider.get());
  }
}
