/*
 * Binds the vacuum fan-mode widget layout to one object: a barrier, an image, a nested
 * ConstraintLayout and four numbered text views. inflate builds the tree and passes the root to
 * bind. bind searches the root's descendants for seven IDs in a fixed order and returns a binding
 * only when all are found. The first missing ID is reported through a NullPointerException.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class VacuumFanModeBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A Barrier is a ConstraintLayout helper rather than a drawn view, but bind still requires it
     * under R.id.barrier like any other child.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final ImageView imageFanMode;

    /**
     * A second ConstraintLayout nested below the root. bind casts the root and this child
     * separately, so each must be a ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout layoutModeSet;

    /**
     * The four text views are searched in ascending order, text_fan_mode_1 through
     * text_fan_mode_4, after the barrier, the image and the nested layout.
     */
    @NonNull
    public final TextView textFanMode1;

    @NonNull
    public final TextView textFanMode2;

    @NonNull
    public final TextView textFanMode3;

    @NonNull
    public final TextView textFanMode4;

    private VacuumFanModeBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
            @NonNull ImageView imageFanMode, @NonNull ConstraintLayout layoutModeSet,
            @NonNull TextView textFanMode1, @NonNull TextView textFanMode2,
            @NonNull TextView textFanMode3, @NonNull TextView textFanMode4) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.imageFanMode = imageFanMode;
        this.layoutModeSet = layoutModeSet;
        this.textFanMode1 = textFanMode1;
        this.textFanMode2 = textFanMode2;
        this.textFanMode3 = textFanMode3;
        this.textFanMode4 = textFanMode4;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VacuumFanModeBinding bind(@NonNull View view) {
        int id;
        missingId: {
            // Worked case: with the barrier, the image, the nested layout and text_fan_mode_1
            // present but text_fan_mode_2 absent, id is left at R.id.text_fan_mode_2. The message
            // names it, and the last two texts are never searched.
            id = R.id.barrier;
            Barrier barrier = (Barrier) ViewBindings.findChildViewById(view, R.id.barrier);
            if (barrier != null) {
                id = R.id.image_fan_mode;
                ImageView imageFanMode = (ImageView) ViewBindings.findChildViewById(view, R.id.image_fan_mode);
                if (imageFanMode != null) {
                    id = R.id.layout_mode_set;
                    ConstraintLayout layoutModeSet = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.layout_mode_set);
                    if (layoutModeSet != null) {
                        id = R.id.text_fan_mode_1;
                        TextView textFanMode1 = (TextView) ViewBindings.findChildViewById(view, R.id.text_fan_mode_1);
                        if (textFanMode1 != null) {
                            id = R.id.text_fan_mode_2;
                            TextView textFanMode2 = (TextView) ViewBindings.findChildViewById(view, R.id.text_fan_mode_2);
                            if (textFanMode2 != null) {
                                id = R.id.text_fan_mode_3;
                                TextView textFanMode3 = (TextView) ViewBindings.findChildViewById(view, R.id.text_fan_mode_3);
                                if (textFanMode3 != null) {
                                    id = R.id.text_fan_mode_4;
                                    TextView textFanMode4 = (TextView) ViewBindings.findChildViewById(view, R.id.text_fan_mode_4);
                                    if (textFanMode4 != null) {
                                        // Reached only with all seven children non-null, in the
                                        // same order as the constructor's parameters.
                                        return new VacuumFanModeBinding((ConstraintLayout) view, barrier, imageFanMode, layoutModeSet, textFanMode1, textFanMode2, textFanMode3, textFanMode4);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Carries the resource name of the one ID whose lookup returned null, derived from id as
        // last set above.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static VacuumFanModeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so that the returned view is this widget's root;
        // attaching, when requested, is done by addView below and needs a non-null parent.
        View root = inflater.inflate(R.layout.widget_vacuum_fan_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind operates on the same root instance that may now sit inside parent, so the binding's
        // fields point at the attached views.
        return bind(root);
    }
}
