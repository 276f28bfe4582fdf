/*
 * Inflates fragment_dialog_container and binds the parts of the dialog frame: a close button and
 * title, a content container, an info message with a do-not-ask-again check box, and a row of
 * cancel and ok buttons. All lookups run once in the constructor, against the LinearLayout root.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telmerio.vls.bruxelles.R;

/** View binding of fragment_dialog_container.xml, written by hand. */
public final class FragmentDialogContainerBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final ImageButton closeButton;
    @NonNull public final TextView txtTitle;
    @NonNull public final FrameLayout contentContainer;
    @NonNull public final LinearLayout infoMessage;
    @NonNull public final TextView txtMessage;
    @NonNull public final CheckBox doNotAskAgainCheckBox;
    @NonNull public final LinearLayout buttonsContainer;
    @NonNull public final Button cancelButton;
    @NonNull public final Button okButton;

    private FragmentDialogContainerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.closeButton = rootView.findViewById(R.id.close_button);
        this.txtTitle = rootView.findViewById(R.id.txt_title);
        this.contentContainer = rootView.findViewById(R.id.content_container);
        this.infoMessage = rootView.findViewById(R.id.info_message);
        this.txtMessage = rootView.findViewById(R.id.txt_message);
        this.doNotAskAgainCheckBox = rootView.findViewById(R.id.do_not_ask_again_check_box);
        this.buttonsContainer = rootView.findViewById(R.id.buttons_container);
        this.cancelButton = rootView.findViewById(R.id.cancel_button);
        this.okButton = rootView.findViewById(R.id.ok_button);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDialogContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the root's layout_ attributes be
        // resolved from parent, while the method still gets the inflated view back rather than
        // parent.
        View root = inflater.inflate(R.layout.fragment_dialog_container, parent, false);
        // Attaching is done by hand with addView. A true attachToParent with a null parent throws
        // NullPointerException, so callers that attach must pass a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // A root other than a LinearLayout fails this cast.
        return new FragmentDialogContainerBinding((LinearLayout) root);
    }
}
