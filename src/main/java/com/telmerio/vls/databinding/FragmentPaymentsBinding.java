/*
 * Gives typed access to the views of the payments screen. inflate builds the layout, adds it to
 * parent when asked, and hands its LinearLayout root to the private constructor, which looks up
 * each view by id once. Callers then read the public fields and pass getRoot() to whatever hosts
 * the screen.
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

import com.telmerio.cyclocity.vls.core.widget.LoadingBar;
import com.telmerio.vls.bruxelles.R;

/** View binding of fragment_payments.xml, written by hand. */
public final class FragmentPaymentsBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final LoadingBar loadingBar;
    @NonNull public final LinearLayout creditLayout;
    @NonNull public final TextView textCredit;
    @NonNull public final TextView textCreditHint;
    @NonNull public final LinearLayout dueLayout;
    @NonNull public final TextView textToPay;
    @NonNull public final TextView layoutFindTrip;
    @NonNull public final LoadingBar progressTransactions;
    @NonNull public final RecyclerView listTransactions;

    /**
     * Every field is resolved here and only here, by id, within rootView and its descendants, so a
     * view may sit at any depth of the layout; a view swapped into the tree later is not seen
     * through these fields.
     */
    private FragmentPaymentsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.loadingBar = rootView.findViewById(R.id.loadingBar);
        this.creditLayout = rootView.findViewById(R.id.credit_layout);
        this.textCredit = rootView.findViewById(R.id.textCredit);
        this.textCreditHint = rootView.findViewById(R.id.textCreditHint);
        this.dueLayout = rootView.findViewById(R.id.due_layout);
        this.textToPay = rootView.findViewById(R.id.textToPay);
        this.layoutFindTrip = rootView.findViewById(R.id.layoutFindTrip);
        this.progressTransactions = rootView.findViewById(R.id.progressTransactions);
        this.listTransactions = rootView.findViewById(R.id.listTransactions);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPaymentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving parent with attachToRoot false lets the inflater build the root's layout params
        // from parent's type without adding it yet; the add, when asked, follows as a separate
        // step.
        View root = inflater.inflate(R.layout.fragment_payments, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a LinearLayout, else this cast throws ClassCastException.
        return new FragmentPaymentsBinding((LinearLayout) root);
    }
}
