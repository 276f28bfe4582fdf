package com.telmerio.vls.app.subscriptions;

/**
 * The object from generatedComponent() is cast to this type, so it must implement it.
 */
public interface SubscriptionsFragmentInjector {
  void inject(SubscriptionsFragment fragment);
}
