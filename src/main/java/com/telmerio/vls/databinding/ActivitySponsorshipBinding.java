/*
 * Inflates activity_sponsorship on its own, without a parent, and exposes only its root
 * LinearLayout.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of activity_sponsorship.xml, written by hand. */
public final class ActivitySponsorshipBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    private ActivitySponsorshipBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySponsorshipBinding inflate(@NonNull LayoutInflater inflater) {
        // The null parent means the root's layout_ attributes are ignored and nothing is attached.
        // If the root is not a LinearLayout, the cast throws ClassCastException.
        return new ActivitySponsorshipBinding((LinearLayout) inflater.inflate(R.layout.activity_sponsorship, null, false));
    }
}
