/*
 * Binds the close button of the fragment_self_care_change_subscription_detail_ko layout. inflate
 * builds the layout with no parent, and the private constructor finds the button by id once.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of fragment_self_care_change_subscription_detail_ko.xml, written by hand. */
public final class FragmentSelfCareChangeSubscriptionDetailKoBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final Button closeButton;

    private FragmentSelfCareChangeSubscriptionDetailKoBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.closeButton = rootView.findViewById(R.id.closeButton);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelfCareChangeSubscriptionDetailKoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no layout params from a container, so the caller must add
        // getRoot() to one itself; the root must be a LinearLayout for the cast.
        return new FragmentSelfCareChangeSubscriptionDetailKoBinding((LinearLayout) inflater.inflate(R.layout.fragment_self_care_change_subscription_detail_ko, null, false));
    }
}
