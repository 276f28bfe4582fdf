package com.telmerio.vls.app.trips;

/**
 * The object from generatedComponent() is cast to this type, so it must implement it.
 */
public interface TripsFragmentInjector {
  void inject(TripsFragment fragment);
}
