/*
 * Hilt entry point in the activity component; its inject fills the @Inject members of
 * SubscriptionsActivity.
 */
package com.telmerio.vls.app.subscriptions;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

/**
 * The object from generatedComponent() is cast to this type, so it must implement it.
 */
@EntryPoint
@InstallIn(ActivityComponent.class)
public interface SubscriptionsActivityInjector {
  void inject(SubscriptionsActivity activity);
}
