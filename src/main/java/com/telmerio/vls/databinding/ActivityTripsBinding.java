/*
 * Inflates activity_trips without a parent and keeps only the root LinearLayout; no child views
 * are bound.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of activity_trips.xml, written by hand. */
public final class ActivityTripsBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    private ActivityTripsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTripsBinding inflate(@NonNull LayoutInflater inflater) {
        // The root comes back unattached, with its layout_ attributes unapplied; the cast throws
        // ClassCastException for any root but a LinearLayout.
        return new ActivityTripsBinding((LinearLayout) inflater.inflate(R.layout.activity_trips, null, false));
    }
}
