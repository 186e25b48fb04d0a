/*
 * Wraps the views of the reset-bluetooth subview layout in one object with a typed field for each
 * child, so callers reach each view without repeated lookups. inflate builds the view tree from
 * the layout resource and hands its root to bind. bind searches the root's descendants for five
 * children by ID in a fixed order and builds the binding only when every one is found. Otherwise
 * it throws a NullPointerException naming the first ID it could not find, so a binding never holds
 * a null view.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private; every field is final and set
 * once there.
 */
public final class AddDeviceResetBluetoothBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button buttonNext;

    @NonNull
    public final Guideline guideLine;

    @NonNull
    public final ImageView imageReset1;

    @NonNull
    public final ImageView imageReset2;

    @NonNull
    public final TextView textTips;

    private AddDeviceResetBluetoothBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button buttonNext, @NonNull Guideline guideLine,
            @NonNull ImageView imageReset1, @NonNull ImageView imageReset2,
            @NonNull TextView textTips) {
        this.rootView = rootView;
        this.buttonNext = buttonNext;
        this.guideLine = guideLine;
        this.imageReset1 = imageReset1;
        this.imageReset2 = imageReset2;
        this.textTips = textTips;
    }

    /**
     * Returns the same ConstraintLayout that bind received, which is the view a caller adds to the
     * screen or to a container.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AddDeviceResetBluetoothBinding bind(@NonNull View view) {
        int id;
        // Each step stores the ID about to be searched in id before the lookup. When a lookup
        // returns null, leaving the labeled block therefore leaves id naming exactly that view.
        // For example, if button_next and guide_line are found but image_reset_1 is absent, the
        // message names image_reset_1 and the last two IDs are never searched.
        missingId: {
            id = R.id.button_next;
            Button buttonNext = (Button) ViewBindings.findChildViewById(view, R.id.button_next);
            if (buttonNext != null) {
                id = R.id.guide_line;
                Guideline guideLine = (Guideline) ViewBindings.findChildViewById(view, R.id.guide_line);
                if (guideLine != null) {
                    id = R.id.image_reset_1;
                    ImageView imageReset1 = (ImageView) ViewBindings.findChildViewById(view, R.id.image_reset_1);
                    if (imageReset1 != null) {
                        id = R.id.image_reset_2;
                        ImageView imageReset2 = (ImageView) ViewBindings.findChildViewById(view, R.id.image_reset_2);
                        if (imageReset2 != null) {
                            id = R.id.text_tips;
                            TextView textTips = (TextView) ViewBindings.findChildViewById(view, R.id.text_tips);
                            if (textTips != null) {
                                // The root is cast to ConstraintLayout, so a view of another class
                                // fails with ClassCastException even when all five children exist.
                                return new AddDeviceResetBluetoothBinding((ConstraintLayout) view, buttonNext, guideLine, imageReset1, imageReset2, textTips);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Reached only after a null lookup; getResourceName turns the numeric id into its full
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static AddDeviceResetBluetoothBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false but still passes parent, so the root gets layout
        // parameters generated by parent; attaching is done by hand below. With attachToParent
        // true, parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_add_new_device_subview_reset_bluetooth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView on the same root, so the returned binding refers to the
        // views now inside parent.
        return bind(root);
    }
}
