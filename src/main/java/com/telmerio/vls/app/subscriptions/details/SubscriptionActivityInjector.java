/*
 * Hilt entry point in ActivityComponent; SubscriptionActivityBase calls inject once to fill a
 * SubscriptionActivity's members.
 */
package com.telmerio.vls.app.subscriptions.details;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

@EntryPoint
@InstallIn(ActivityComponent.class)
public interface SubscriptionActivityInjector {
  void inject(SubscriptionActivity activity);
}
