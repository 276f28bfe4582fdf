/*
 * Gives typed access to the trip defect form: the list of defects, a loading bar, the comment
 * input, the blocking checkbox and the submit button. inflate builds the layout, adds it to parent
 * when asked, and the constructor resolves every view once from the LinearLayout root, after which
 * callers read and wire the form through the public fields.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.telmerio.cyclocity.vls.core.widget.LoadingBar;
import com.telmerio.vls.bruxelles.R;

/** View binding of fragment_trip_defect.xml, written by hand. */
public final class FragmentTripDefectBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RecyclerView defectsRecyclerView;
    @NonNull public final LoadingBar loadingBar;
    @NonNull public final EditText defectCommentInput;
    @NonNull public final CheckBox bikeBlockingCheckBox;
    @NonNull public final Button submitButton;

    /**
     * Each view is found by id once, anywhere within rootView's tree.
     */
    private FragmentTripDefectBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.defectsRecyclerView = rootView.findViewById(R.id.defectsRecyclerView);
        this.loadingBar = rootView.findViewById(R.id.loadingBar);
        this.defectCommentInput = rootView.findViewById(R.id.defectCommentInput);
        this.bikeBlockingCheckBox = rootView.findViewById(R.id.bikeBlockingCheckBox);
        this.submitButton = rootView.findViewById(R.id.submitButton);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTripDefectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater only borrows parent to build fitting layout params;
        // the root is added below, and only when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_trip_defect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Throws ClassCastException if the layout's root is not a LinearLayout.
        return new FragmentTripDefectBinding((LinearLayout) root);
    }
}
