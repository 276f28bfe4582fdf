/*
 * Binds the proofs step's list and validate button. inflate leaves attaching to the inflater, and
 * the constructor finds both views once within the LinearLayout root.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of subscribe_proofs_step.xml, written by hand. */
public final class SubscribeProofsStepBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RecyclerView proofsListView;
    @NonNull public final Button validateStep2Button;

    /**
     * Both views are looked up by id in rootView's tree, once.
     */
    private SubscribeProofsStepBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.proofsListView = rootView.findViewById(R.id.proofsListView);
        this.validateStep2Button = rootView.findViewById(R.id.validateStep2Button);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SubscribeProofsStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout's root must be a LinearLayout for this cast; attachToParent goes straight to
        // the inflater.
        return new SubscribeProofsStepBinding((LinearLayout) inflater.inflate(R.layout.subscribe_proofs_step, parent, attachToParent));
    }
}
