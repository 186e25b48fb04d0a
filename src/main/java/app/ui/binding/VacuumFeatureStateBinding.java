/*
 * Holds the four ImageViews of R.layout.widget_vacuum_feature_state together with its
 * ConstraintLayout root. inflate() builds the layout and passes the root to bind(). bind() looks
 * up each image ID in a fixed order and throws NullPointerException naming the first one not
 * found; otherwise it calls the private constructor, so every instance has all four images. The
 * binding only stores references and changes no image.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

/**
 * binding class for widget_vacuum_feature_state.xml
 */
public final class VacuumFeatureStateBinding {
    /**
     * Private root handed out by getRoot(); bind() fills it by casting, not by an ID lookup.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from image_adaptive_floor_detection, the first ID checked, so it is named whenever it
     * is missing.
     */
    @NonNull
    public final ImageView imageAdaptiveFloorDetection;

    @NonNull
    public final ImageView imageDoNotDisturb;

    @NonNull
    public final ImageView imageKidMode;

    /**
     * Bound from image_water_mark, the last ID checked, which is reached only after the other
     * three lookups succeed.
     */
    @NonNull
    public final ImageView imageWaterMark;

    /**
     * Private, so bind() is its only caller and every argument has already passed a null check.
     */
    private VacuumFeatureStateBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull ImageView imageAdaptiveFloorDetection,
                                      @NonNull ImageView imageDoNotDisturb,
                                      @NonNull ImageView imageKidMode,
                                      @NonNull ImageView imageWaterMark) {
        this.rootView = rootView;
        this.imageAdaptiveFloorDetection = imageAdaptiveFloorDetection;
        this.imageDoNotDisturb = imageDoNotDisturb;
        this.imageKidMode = imageKidMode;
        this.imageWaterMark = imageWaterMark;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes parent to the inflater without attaching, so parent only shapes the layout params;
     * the addView below then attaches by hand and needs a non-null parent.
     */
    @NonNull
    public static VacuumFeatureStateBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.widget_vacuum_feature_state, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Example: if image_kid_mode is absent, the first two lookups pass, the third returns null,
     * and the exception names image_kid_mode; image_water_mark is never looked up.
     */
    @NonNull
    public static VacuumFeatureStateBinding bind(@NonNull View rootView) {
        int id = R.id.image_adaptive_floor_detection;
        ImageView imageAdaptiveFloorDetection = ViewBindings.findChildViewById(rootView, id);
        if (imageAdaptiveFloorDetection == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_do_not_disturb;
        ImageView imageDoNotDisturb = ViewBindings.findChildViewById(rootView, id);
        if (imageDoNotDisturb == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_kid_mode;
        ImageView imageKidMode = ViewBindings.findChildViewById(rootView, id);
        if (imageKidMode == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_water_mark;
        ImageView imageWaterMark = ViewBindings.findChildViewById(rootView, id);
        if (imageWaterMark == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        // The cast throws ClassCastException if the root is not a ConstraintLayout; it runs only
        // after all four images were found.
        return new VacuumFeatureStateBinding((ConstraintLayout) rootView,
                imageAdaptiveFloorDetection, imageDoNotDisturb, imageKidMode, imageWaterMark);
    }
}
