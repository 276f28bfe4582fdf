/*
 * Derives a PeriodItem from the current SubscriptionActivity by passing it to
 * SubscriptionModule.providePeriodItem. get reads the activity from activityProvider each time and
 * delegates to the static provide.
 */
package com.telmerio.vls.app.subscriptions.details;

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class PeriodItemProvider implements Provider<PeriodItem> {
  private final SubscriptionModule moduleInstance;

  private final Provider<SubscriptionActivity> activityProvider;

  public PeriodItemProvider(SubscriptionModule moduleInstance,
      Provider<SubscriptionActivity> activityProvider) {
    this.moduleInstance = moduleInstance;
    this.activityProvider = activityProvider;
  }

  public static PeriodItem provide(SubscriptionModule instance, SubscriptionActivity activity) {
    // A null PeriodItem from the module makes checkNotNullFromProvides throw, so callers never
    // receive null.
    return Preconditions.checkNotNullFromProvides(instance.providePeriodItem(activity));
  }

  @Override
  public PeriodItem get() {
    return provide(moduleInstance, activityProvider.get());
  }
}
