/*
 * Supplies the current Activity as a SubscriptionActivity, converted through
 * SubscriptionActivityCaster.
 */
package com.telmerio.vls.app.subscriptions.details;

import android.app.Activity;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class SubscriptionActivityProvider implements Provider<SubscriptionActivity> {
  private final Provider<Activity> activityProvider;

  public SubscriptionActivityProvider(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  public static SubscriptionActivity provide(Activity activity) {
    // A null from the caster makes checkNotNullFromProvides throw.
    return Preconditions.checkNotNullFromProvides(SubscriptionActivityCaster.INSTANCE.asSubscriptionActivity(activity));
  }

  @Override
  public SubscriptionActivity get() {
    // Reads the activity anew on each call; nothing is cached.
    return provide(activityProvider.get());
  }
}
