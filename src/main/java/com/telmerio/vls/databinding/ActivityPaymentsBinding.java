/*
 * Wraps the LinearLayout root of activity_payments, inflated with no parent. No child views are
 * bound, so callers reach the content only through getRoot.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of activity_payments.xml, written by hand. */
public final class ActivityPaymentsBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    private ActivityPaymentsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPaymentsBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the root's layout_ attributes are dropped; a root of another type fails
        // the LinearLayout cast.
        return new ActivityPaymentsBinding((LinearLayout) inflater.inflate(R.layout.activity_payments, null, false));
    }
}
