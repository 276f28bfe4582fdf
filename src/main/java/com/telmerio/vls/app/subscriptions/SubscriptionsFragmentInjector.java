/*
 * Hilt entry point in FragmentComponent; SubscriptionsFragmentBase calls inject to fill a
 * SubscriptionsFragment's members.
 */
package com.telmerio.vls.app.subscriptions;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;

@EntryPoint
@InstallIn(FragmentComponent.class)
public interface SubscriptionsFragmentInjector {
  void inject(SubscriptionsFragment fragment);
}
