/*
 * Binds the widget_vacuum_sweep_direction layout: a constraint Barrier, a direction ImageView, a
 * ConstraintLayout container and two TextViews named grid and z. inflate loads the layout and
 * delegates to bind. bind resolves the five children in a fixed order and aborts with the first
 * missing id. Otherwise it returns a holder, and getRoot exposes the root.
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

public final class SweepDirectionBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The Barrier is a ConstraintLayout helper that places a line at the outer edge of the views
     * it references. It is a layout aid rather than visible content, but bind still requires it to
     * exist.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final ImageView directionImage;

    @NonNull
    public final ConstraintLayout modeSetLayout;

    @NonNull
    public final TextView gridText;

    @NonNull
    public final TextView zText;

    /**
     * gridText and zText are both TextViews, so the argument order in bind is all that keeps each
     * one in its proper field.
     */
    private SweepDirectionBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
            @NonNull ImageView directionImage, @NonNull ConstraintLayout modeSetLayout,
            @NonNull TextView gridText, @NonNull TextView zText) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.directionImage = directionImage;
        this.modeSetLayout = modeSetLayout;
        this.gridText = gridText;
        this.zText = zText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SweepDirectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation does not attach, so the parent only shapes the root's LayoutParams. The
        // optional add follows, and it needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.widget_vacuum_sweep_direction, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SweepDirectionBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first one missing is reported by its resource name.
        int id;
        // The barrier is checked first, so a layout without R.id.barrier fails naming barrier
        // before any visible view is looked at. If only text_direction_z is absent, the four
        // earlier lookups succeed and the message names text_direction_z.
        missingId: {
            id = R.id.barrier;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.image_sweep_direction;
            ImageView directionImage = ViewBindings.findChildViewById(rootView, id);
            if (directionImage == null) {
                break missingId;
            }

            id = R.id.layout_mode_set;
            // The result is cast to ConstraintLayout on assignment, so a view of another class
            // under layout_mode_set throws ClassCastException rather than reporting a missing id.
            ConstraintLayout modeSetLayout = ViewBindings.findChildViewById(rootView, id);
            if (modeSetLayout == null) {
                break missingId;
            }

            id = R.id.text_direction_grid;
            TextView gridText = ViewBindings.findChildViewById(rootView, id);
            if (gridText == null) {
                break missingId;
            }

            id = R.id.text_direction_z;
            TextView zText = ViewBindings.findChildViewById(rootView, id);
            if (zText == null) {
                break missingId;
            }

            // Reached only when all five children were found. A root that is not a
            // ConstraintLayout throws ClassCastException at this cast.
            return new SweepDirectionBinding((ConstraintLayout) rootView, barrier, directionImage,
                    modeSetLayout, gridText, zText);
        }
        // getResourceName turns the id recorded just before the break into its full resource name
        // for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
