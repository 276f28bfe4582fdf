/*
 * Binds the sponsorship form's e-mail input and submit button. inflate leaves the whole attach
 * decision to the inflater, then the constructor looks both views up once within the LinearLayout
 * root.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telmerio.cyclocity.vls.core.widget.InputText;
import com.telmerio.vls.bruxelles.R;

/** View binding of fragment_sponsorship.xml, written by hand. */
public final class FragmentSponsorshipBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final InputText emailInput;
    @NonNull public final Button submitButton;

    /**
     * Both views are found by id within rootView and its descendants.
     */
    private FragmentSponsorshipBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        emailInput = rootView.findViewById(R.id.emailInput);
        submitButton = rootView.findViewById(R.id.submitButton);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSponsorshipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Unlike most bindings here, attaching is left to the inflater itself through
        // attachToParent, with no separate addView.
        return new FragmentSponsorshipBinding((LinearLayout) inflater.inflate(R.layout.fragment_sponsorship, parent, attachToParent));
    }
}
