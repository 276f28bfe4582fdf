/*
 * Gives typed access to a news item layout: its image with a progress bar, title and date. inflate
 * builds it, adds it to parent when asked, and the constructor resolves each view once from the
 * LinearLayout root.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of news_item.xml, written by hand. */
public final class NewsItemBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final ImageView newsImage;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView newsTitle;
    @NonNull public final TextView newsDate;

    /**
     * Each view is found by id once, searching rootView and all its descendants.
     */
    private NewsItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.newsImage = rootView.findViewById(R.id.news_image);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.newsTitle = rootView.findViewById(R.id.news_title);
        this.newsDate = rootView.findViewById(R.id.news_date);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NewsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout params that fit parent;
        // it joins parent only through the addView below.
        View root = inflater.inflate(R.layout.news_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Throws ClassCastException if the layout's root is not a LinearLayout.
        return new NewsItemBinding((LinearLayout) root);
    }
}
