/*
 * Static setters that write injected values straight into SubscriptionActivity's presenter,
 * permissionChecker and behavior fields. Because they assign the fields directly, those fields
 * cannot be private.
 */
package com.telmerio.vls.app.subscriptions.details;

import config.SignInBehavior;

import com.telmerio.vls.app.permissions.PermissionChecker;

public final class SubscriptionActivityFieldSetter {
  public static void setPresenter(SubscriptionActivity instance,
      SubscriptionActions presenter) {
    instance.presenter = presenter;
  }

  public static void setPermissionChecker(SubscriptionActivity instance,
      PermissionChecker permissionChecker) {
    instance.permissionChecker = permissionChecker;
  }

  public static void setBehavior(SubscriptionActivity instance, SignInBehavior behavior) {
    instance.behavior = behavior;
  }
}
