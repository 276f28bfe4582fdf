/*
 * Gives typed access to the news detail layout: its image with a progress bar, title, date and
 * content. inflate builds it, adds it to parent when asked, and the constructor resolves each view
 * once from the ScrollView root.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of news_detail_view.xml, written by hand. */
public final class NewsDetailViewBinding implements ViewBinding {
    @NonNull private final ScrollView rootView;
    @NonNull public final ImageView image;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView title;
    @NonNull public final TextView date;
    @NonNull public final TextView content;

    /**
     * Lookups run once here, through rootView and its descendants.
     */
    private NewsDetailViewBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        this.image = rootView.findViewById(R.id.image);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.title = rootView.findViewById(R.id.title);
        this.date = rootView.findViewById(R.id.date);
        this.content = rootView.findViewById(R.id.content);
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static NewsDetailViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies the root's layout params here; the explicit addView below attaches
        // it, and only when attachToParent is true.
        View root = inflater.inflate(R.layout.news_detail_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a ScrollView, else this cast throws ClassCastException.
        return new NewsDetailViewBinding((ScrollView) root);
    }
}
