/*
 * Binds the title of the fragment_self_care_change_subscription_detail_ok layout. inflate builds
 * the layout with no parent, and the private constructor finds the title by id once.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of fragment_self_care_change_subscription_detail_ok.xml, written by hand. */
public final class FragmentSelfCareChangeSubscriptionDetailOkBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView title;

    private FragmentSelfCareChangeSubscriptionDetailOkBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.title = rootView.findViewById(R.id.title);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelfCareChangeSubscriptionDetailOkBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root takes no layout params from a container until the
        // caller adds getRoot() to one; the layout's root must be a LinearLayout.
        return new FragmentSelfCareChangeSubscriptionDetailOkBinding((LinearLayout) inflater.inflate(R.layout.fragment_self_care_change_subscription_detail_ok, null, false));
    }
}
