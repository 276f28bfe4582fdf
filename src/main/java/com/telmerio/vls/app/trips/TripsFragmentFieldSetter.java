/*
 * Static setters that assign TripsFragment's presenter and behavior fields directly, so those
 * fields cannot be private.
 */
package com.telmerio.vls.app.trips;

import config.SignInBehavior;

public final class TripsFragmentFieldSetter {
  public static void setPresenter(TripsFragment instance, TripsPresenterContract presenter) {
    instance.presenter = presenter;
  }

  public static void setBehavior(TripsFragment instance, SignInBehavior behavior) {
    instance.behavior = behavior;
  }
}
