/*
 * Inflates fragment_map, whose root is a MotionLayout, and binds about twenty controls of the map
 * screen in one pass, from action buttons and render-mode toggles to the alert and toast layers.
 * All lookups run once in the constructor, so each field keeps the view present at inflation.
 * inflate resolves layout parameters against the parent but attaches by hand.
 */
package com.telmerio.vls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;

import alerts.AlertView;
import com.telmerio.vls.bruxelles.R;
import views.ToastLayout;

/** View binding of fragment_map.xml, written by hand. */
public final class FragmentMapBinding implements ViewBinding {
    /**
     * Typed as MotionLayout, so getRoot returns it without a cast.
     */
    @NonNull private final MotionLayout rootView;
    /**
     * The same object as rootView; it is public so callers can reach the root MotionLayout as a
     * named field as well as through getRoot.
     */
    @NonNull public final MotionLayout mapMotionLayout;
    @NonNull public final LinearLayout magicButton;
    /**
     * Typed as a plain View, so whatever view class the layout uses for this id is accepted.
     */
    @NonNull public final View magicButtonProgress;
    @NonNull public final LinearLayout bluetoothLayout;
    @NonNull public final View bluetoothConnectingView;
    @NonNull public final Button stopMinuteButton;
    @NonNull public final Button overflowButton;
    @NonNull public final Button viaButton;
    @NonNull public final Button selfcareButton;
    @NonNull public final TextView stopMinuteTimer;
    @NonNull public final TextView selfcareViaFreeMinutes;
    @NonNull public final View stopTripOverlay;
    @NonNull public final Button filterButton;
    @NonNull public final Button renderModeBikesButton;
    @NonNull public final Button renderModeElectricalRemovableBatteryBikesButton;
    @NonNull public final Button renderModeCargosButton;
    @NonNull public final Button renderModePlacesButton;
    @NonNull public final AlertView alertView;
    @NonNull public final ToastLayout toastLayout;

    private FragmentMapBinding(@NonNull MotionLayout rootView) {
        this.rootView = rootView;
        this.mapMotionLayout = rootView;
        // Every lookup searches the whole tree under the root. Views added or replaced after
        // inflation are not reflected in these final fields.
        this.magicButton = rootView.findViewById(R.id.magicButton);
        this.magicButtonProgress = rootView.findViewById(R.id.magicButtonProgress);
        this.bluetoothLayout = rootView.findViewById(R.id.bluetoothLayout);
        this.bluetoothConnectingView = rootView.findViewById(R.id.bluetoothConnectingView);
        this.stopMinuteButton = rootView.findViewById(R.id.stopMinuteButton);
        this.overflowButton = rootView.findViewById(R.id.overflowButton);
        this.viaButton = rootView.findViewById(R.id.viaButton);
        this.selfcareButton = rootView.findViewById(R.id.selfcareButton);
        this.stopMinuteTimer = rootView.findViewById(R.id.stopMinuteTimer);
        this.selfcareViaFreeMinutes = rootView.findViewById(R.id.selfcareViaFreeMinutes);
        this.stopTripOverlay = rootView.findViewById(R.id.stopTripOverlay);
        this.filterButton = rootView.findViewById(R.id.filterButton);
        this.renderModeBikesButton = rootView.findViewById(R.id.renderModeBikesButton);
        this.renderModeElectricalRemovableBatteryBikesButton = rootView.findViewById(R.id.renderModeElectricalRemovableBatteryBikesButton);
        this.renderModeCargosButton = rootView.findViewById(R.id.renderModeCargosButton);
        this.renderModePlacesButton = rootView.findViewById(R.id.renderModePlacesButton);
        this.alertView = rootView.findViewById(R.id.alertView);
        this.toastLayout = rootView.findViewById(R.id.toastLayout);
    }

    @NonNull
    @Override
    public MotionLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with parent but not attached, so the layout_ attributes come from parent and
        // the returned view is the MotionLayout itself.
        View root = inflater.inflate(R.layout.fragment_map, parent, false);
        // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Throws ClassCastException if the root of fragment_map is not a MotionLayout.
        return new FragmentMapBinding((MotionLayout) root);
    }
}
