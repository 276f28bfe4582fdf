/*
 * Gives typed access to the attachment screen's list, its max text and its back, confirm and add
 * buttons. inflate builds the layout, adds it to parent when asked, and passes the LinearLayout
 * root to the constructor, which finds each view by id once; callers then wire the buttons and
 * fill the list through the public fields.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of fragment_self_care_deposit_attachment.xml, written by hand. */
public final class FragmentSelfCareDepositAttachmentBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RecyclerView attachmentsList;
    @NonNull public final TextView maxText;
    @NonNull public final Button backButton;
    @NonNull public final Button confirmButton;
    @NonNull public final Button addButton;

    /**
     * Each lookup runs once here, over the root and all its descendants.
     */
    private FragmentSelfCareDepositAttachmentBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.attachmentsList = rootView.findViewById(R.id.attachmentsList);
        this.maxText = rootView.findViewById(R.id.maxText);
        this.backButton = rootView.findViewById(R.id.backButton);
        this.confirmButton = rootView.findViewById(R.id.confirmButton);
        this.addButton = rootView.findViewById(R.id.addButton);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelfCareDepositAttachmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout params that fit parent;
        // the addView below then attaches it only when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_self_care_deposit_attachment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Throws ClassCastException if the layout's root is not a LinearLayout.
        return new FragmentSelfCareDepositAttachmentBinding((LinearLayout) root);
    }
}
