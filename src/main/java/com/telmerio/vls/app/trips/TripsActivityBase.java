package com.telmerio.vls.app.trips;

import android.content.Context;

import com.telmerio.vls.app.base.BaseActivity;

import injection.ComponentManager;
import injection.ComponentManagerLookup;

import listeners.ContextAvailableListener;

public abstract class TripsActivityBase extends BaseActivity {
  private boolean injected = false;

   /**
    * Package-private, so subclasses must be in this package.
    */
   TripsActivityBase() {
    super();
    registerContextListener();
  }

  @Override
  protected void injectActivity() {
    // Repeat listener calls are no-ops; the flag is set before injecting, so a failed injection is
    // not retried.
    if (!injected) {
      injected = true;
      ((TripsActivityInjector) ((ComponentManager) ComponentManagerLookup.lookup(this)).generatedComponent()).inject((TripsActivity) ComponentManagerLookup.lookup(this));
    }
  }

  // Injects as soon as a context becomes available
  private void registerContextListener() {
    addOnContextAvailableListener(
      new ContextAvailableListener() {
        @Override
        public void onContextAvailable(Context context) {
         injectActivity();
        }
      }
    );
  }
}
