/*
 * Inflates activity_invite_friend with no parent and exposes its LinearLayout root; no child views
 * are bound.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of activity_invite_friend.xml, written by hand. */
public final class ActivityInviteFriendBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    private ActivityInviteFriendBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityInviteFriendBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root's layout_ attributes are not applied. The cast throws
        // ClassCastException if the layout's root is not a LinearLayout.
        return new ActivityInviteFriendBinding((LinearLayout) inflater.inflate(R.layout.activity_invite_friend, null, false));
    }
}
