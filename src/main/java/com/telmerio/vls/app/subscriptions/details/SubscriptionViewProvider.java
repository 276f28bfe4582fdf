/*
 * Produces the SubscriptionView on demand. get() fetches the current SubscriptionActivity from its
 * provider and passes it, with the stored module, to provide, which calls provideView and throws
 * if the module returns null.
 */
package com.telmerio.vls.app.subscriptions.details;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Yields SubscriptionView, made by the module's provideView from the SubscriptionActivity.
 */
public final class SubscriptionViewProvider implements Provider<SubscriptionView> {
  private final SubscriptionModule moduleInstance;

  private final Provider<SubscriptionActivity> activityProvider;

  public SubscriptionViewProvider(SubscriptionModule moduleInstance,
      Provider<SubscriptionActivity> activityProvider) {
    this.moduleInstance = moduleInstance;
    this.activityProvider = activityProvider;
  }

  /**
   * Result must not be null; the activity is resolved on every get().
   */
  public static SubscriptionView provide(SubscriptionModule instance,
      SubscriptionActivity activity) {
    // Any view that provideView returns is passed through unchanged; only null is rejected, with a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideView(activity));
  }

  @Override
  public SubscriptionView get() {
    return provide(moduleInstance, activityProvider.get());
  }
}
