/*
 * Holds the LinearLayout root inflated from activity_subscriptions. It binds no children, so
 * getRoot is the only handle on the layout.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of activity_subscriptions.xml, written by hand. */
public final class ActivitySubscriptionsBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    private ActivitySubscriptionsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating without a parent leaves the view unattached and ignores its root layout_
        // attributes; any other root type fails the cast.
        return new ActivitySubscriptionsBinding((LinearLayout) inflater.inflate(R.layout.activity_subscriptions, null, false));
    }
}
