/*
 * Binds the single text view of the map search field layout, whose root is a FrameLayout. inflate
 * builds it with no parent, and the constructor finds the text view once.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of map_search_field.xml, written by hand. */
public final class MapSearchFieldBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final TextView textView;

    private MapSearchFieldBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        this.textView = rootView.findViewById(R.id.textView);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MapSearchFieldBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root has no layout params until the caller adds it to a
        // container.
        View root = inflater.inflate(R.layout.map_search_field, null, false);
        return new MapSearchFieldBinding((FrameLayout) root);
    }
}
