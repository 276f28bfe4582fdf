/*
 * Inflates activity_reset_password without a parent. It looks up the stepper and the email and
 * password inputs once, in the constructor, and keeps the results in public fields.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.telmerio.cyclocity.vls.core.widget.InputText;
import com.telmerio.vls.bruxelles.R;
import com.telmerio.vls.widget.stepper.StepperView;

/** View binding of activity_reset_password.xml, written by hand. */
public final class ActivityResetPasswordBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final StepperView stepperView;
    @NonNull public final InputText emailInput;
    @NonNull public final InputText passwordInput;

    /**
     * Each lookup searches the whole inflated tree once. The fields are final, so they keep the
     * views found at inflation.
     */
    private ActivityResetPasswordBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        stepperView = rootView.findViewById(R.id.stepper_view);
        emailInput = rootView.findViewById(R.id.emailInput);
        passwordInput = rootView.findViewById(R.id.passwordInput);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // The inflated root must be a LinearLayout, or the cast throws ClassCastException.
        return new ActivityResetPasswordBinding((LinearLayout) inflater.inflate(R.layout.activity_reset_password, null, false));
    }
}
