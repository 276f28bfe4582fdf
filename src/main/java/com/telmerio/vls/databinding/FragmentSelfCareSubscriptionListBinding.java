/*
 * Gives typed access to the subscription list screen: its title, description, selection title,
 * list and empty text. inflate builds the layout, adds it to parent when asked, and the
 * constructor resolves every view by id once from the LinearLayout root. Callers fill the list and
 * texts through the public fields.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of fragment_self_care_subscription_list.xml, written by hand. */
public final class FragmentSelfCareSubscriptionListBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView title;
    @NonNull public final TextView description;
    @NonNull public final TextView selectionTitle;
    @NonNull public final RecyclerView list;
    @NonNull public final TextView emptyText;

    /**
     * All five views are found here once, searching rootView and its descendants.
     */
    private FragmentSelfCareSubscriptionListBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.title = rootView.findViewById(R.id.title);
        this.description = rootView.findViewById(R.id.description);
        this.selectionTitle = rootView.findViewById(R.id.selectionTitle);
        this.list = rootView.findViewById(R.id.list);
        this.emptyText = rootView.findViewById(R.id.emptyText);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelfCareSubscriptionListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only to build the root's layout params here; attaching, if asked, is the
        // explicit addView that follows.
        View root = inflater.inflate(R.layout.fragment_self_care_subscription_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a LinearLayout for this cast to succeed.
        return new FragmentSelfCareSubscriptionListBinding((LinearLayout) root);
    }
}
