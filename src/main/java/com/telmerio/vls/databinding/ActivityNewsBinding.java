/*
 * Wraps the LinearLayout inflated from activity_news without a parent. It binds no child views, so
 * getRoot is its only access point.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of activity_news.xml, written by hand. */
public final class ActivityNewsBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    private ActivityNewsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNewsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the view comes back unattached and its root layout_ attributes
        // are ignored; a different root type fails the cast.
        return new ActivityNewsBinding((LinearLayout) inflater.inflate(R.layout.activity_news, null, false));
    }
}
