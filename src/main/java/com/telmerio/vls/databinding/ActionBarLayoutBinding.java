/*
 * Binds the toolbar inside an already inflated view and fails fast when it is missing; getRoot
 * returns the view that was passed to bind.
 */
package com.telmerio.vls.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of action_bar_layout.xml, written by hand. */
public final class ActionBarLayoutBinding implements ViewBinding {
    @NonNull private final View rootView;
    @NonNull public final Toolbar toolbar;

    /**
     * Private, so instances come only from bind, which guarantees that toolbar is non-null.
     */
    private ActionBarLayoutBinding(@NonNull View rootView, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    /** Finds the toolbar in {@code rootView}, which includes action_bar_layout. */
    @NonNull
    public static ActionBarLayoutBinding bind(@NonNull View rootView) {
        // rootView may itself be the toolbar, since findViewById checks the view it is called on
        // as well as that view's descendants.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        return new ActionBarLayoutBinding(rootView, toolbar);
    }
}
