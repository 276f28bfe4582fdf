package com.telmerio.vls.app.subscriptions.details;

/**
 * The object from generatedComponent() is cast to this type, so it must implement it.
 */
public interface SubscriptionActivityInjector {
  void inject(SubscriptionActivity activity);
}
