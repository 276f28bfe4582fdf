/*
 * Injects the concrete SubscriptionActivity through SubscriptionActivityInjector once a context is
 * available. The constructor registers the listener. The injected flag limits injection to one run
 * however often the callback fires.
 */
package com.telmerio.vls.app.subscriptions.details;

import android.content.Context;

import com.telmerio.vls.app.base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import androidx.activity.contextaware.OnContextAvailableListener;

public abstract class SubscriptionActivityBase extends BaseActivity {
  private boolean injected = false;

   SubscriptionActivityBase() {
    super();
    registerContextListener();
  }

  @Override
  protected void injectActivity() {
    if (!injected) {
      // Set before the inject call, so a repeated or nested call returns immediately.
      injected = true;
      ((SubscriptionActivityInjector) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((SubscriptionActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  // Injects as soon as a context becomes available
  private void registerContextListener() {
    addOnContextAvailableListener(
      new OnContextAvailableListener() {
        @Override
        public void onContextAvailable(Context context) {
         injectActivity();
        }
      }
    );
  }
}
