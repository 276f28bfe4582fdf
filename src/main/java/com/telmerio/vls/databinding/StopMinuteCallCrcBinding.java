/*
 * Wraps an existing view that is itself the button, with no inflating: bind casts it, and the
 * binding exposes the same object as both root and callButton.
 */
package com.telmerio.vls.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** View binding of stop_minute_call_crc.xml, written by hand. */
public final class StopMinuteCallCrcBinding implements ViewBinding {
    @NonNull private final Button rootView;
    @NonNull public final Button callButton;

    private StopMinuteCallCrcBinding(@NonNull Button rootView) {
        this.rootView = rootView;
        this.callButton = rootView;
    }

    @NonNull
    @Override
    public Button getRoot() {
        return rootView;
    }

    @NonNull
    public static StopMinuteCallCrcBinding bind(@NonNull View view) {
        // view must be a Button, else the cast throws ClassCastException; no lookup by id is done.
        return new StopMinuteCallCrcBinding((Button) view);
    }
}
