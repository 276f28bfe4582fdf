/*
 * Inflates fragment_contact_us and binds its chat button, which is looked up once in the
 * constructor.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of fragment_contact_us.xml, written by hand. */
public final class FragmentContactUsBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final Button chatButton;

    private FragmentContactUsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.chatButton = rootView.findViewById(R.id.chatButton);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentContactUsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Unlike the dialog and map bindings, this leaves attaching to the inflater itself. When a
        // parent is given, the root's layout_ attributes are resolved against it.
        return new FragmentContactUsBinding((LinearLayout) inflater.inflate(R.layout.fragment_contact_us, parent, attachToParent));
    }
}
