/*
 * Wraps the host context for Hilt injection and injects the concrete SubscriptionsFragment once it
 * is attached. Both onAttach overloads build the shared wrapper through injectIfNeeded and then
 * call injectFragment. getContext serves that wrapper, and onGetLayoutInflater wraps each inflater
 * for this fragment.
 */
package com.telmerio.vls.app.subscriptions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.telmerio.vls.app.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

public abstract class SubscriptionsFragmentBase extends BaseFragment {
  /**
   * Built once from the first host context and never reset.
   */
  private ContextWrapper contextWrapper;

  private boolean injected = false;

  private boolean hasParentContext;

  /**
   * Only creates the wrapper and records hasParentContext; the injection itself happens in
   * injectFragment.
   */
  private void injectIfNeeded() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // With no host context, null is returned unless
    // FragmentGetContextFix.isFragmentGetContextFixDisabled held for the first context; then the
    // stored wrapper is returned.
    if (super.getContext() == null && !hasParentContext) {
      return null;
    }
    injectIfNeeded();
    return contextWrapper;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    injectIfNeeded();
    injectFragment();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Creates a fresh wrapper on each call, separate from contextWrapper.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  protected void injectFragment() {
    // Both attach paths may reach here during one attach, and the flag makes the second call a
    // no-op.
    if (!injected) {
      // The same instance, cast through UnsafeCasts, is both the GeneratedComponentManager that
      // supplies the component and the SubscriptionsFragment being injected.
      injected = true;
      ((SubscriptionsFragmentInjector) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((SubscriptionsFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Read before injectIfNeeded runs. On the first attach it is null, so the check passes. Later
    // it holds the earlier host, so attaching to a different activity fails the check.
    ContextWrapper wrapperContext = contextWrapper;
    // The fragment must not be re-attached to a different activity
    Preconditions.checkState(
        wrapperContext == null || FragmentComponentManager.findActivity(wrapperContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
    );
    injectIfNeeded();
    injectFragment();
  }
}
