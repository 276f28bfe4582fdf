/*
 * Inflates fragment_news, a SwipeRefreshLayout wrapping a RecyclerView, and binds both; the
 * refresh layout is the root itself.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of fragment_news.xml, written by hand. */
public final class FragmentNewsBinding implements ViewBinding {
    @NonNull private final SwipeRefreshLayout rootView;
    @NonNull public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull public final RecyclerView recyclerView;

    private FragmentNewsBinding(@NonNull SwipeRefreshLayout rootView) {
        this.rootView = rootView;
        // The same object as rootView, exposed as a public field; the root needs no lookup.
        this.swipeRefreshLayout = rootView;
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @NonNull
    @Override
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Layout parameters come from parent, and the view is attached by hand only when asked.
        // Attaching requires a non-null parent, and a root other than a SwipeRefreshLayout fails
        // the cast below.
        View root = inflater.inflate(R.layout.fragment_news, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentNewsBinding((SwipeRefreshLayout) root);
    }
}
