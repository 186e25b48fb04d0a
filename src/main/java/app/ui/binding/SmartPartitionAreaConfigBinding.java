/*
 * Gives typed access to the widget_vacuum_smart_partition_area_config_panel layout: four numbered
 * fan-mode images, five mop-mode images and the two ConstraintLayouts that hold the fan and mop
 * groups. inflate builds the panel and passes it to bind. bind checks eleven child ids in a fixed
 * order and returns an instance only when all are present. No accessor for the root is defined;
 * the ConstraintLayout given to bind stays in a private field.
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

public final class SmartPartitionAreaConfigBinding {
    /**
     * Assigned once in the constructor from the view passed to bind; the class defines no getter
     * for it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView fanMode1Image;

    @NonNull
    public final ImageView fanMode2Image;

    @NonNull
    public final ImageView fanMode3Image;

    @NonNull
    public final ImageView fanMode4Image;

    @NonNull
    public final ImageView mopModeFastImage;

    @NonNull
    public final ImageView mopModeMaxImage;

    @NonNull
    public final ImageView mopModeNoneImage;

    @NonNull
    public final ImageView mopModeNormalImage;

    @NonNull
    public final ImageView mopModeSlowImage;

    @NonNull
    public final ConstraintLayout layoutFanMode;

    @NonNull
    public final ConstraintLayout layoutMopMode;

    /**
     * The eleven parameters must stay in the same order as the arguments in bind. Nine of them are
     * ImageViews, so swapping two would still compile but would put the wrong view in a field.
     */
    private SmartPartitionAreaConfigBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView fanMode1Image, @NonNull ImageView fanMode2Image,
            @NonNull ImageView fanMode3Image, @NonNull ImageView fanMode4Image,
            @NonNull ImageView mopModeFastImage, @NonNull ImageView mopModeMaxImage,
            @NonNull ImageView mopModeNoneImage, @NonNull ImageView mopModeNormalImage,
            @NonNull ImageView mopModeSlowImage, @NonNull ConstraintLayout layoutFanMode,
            @NonNull ConstraintLayout layoutMopMode) {
        this.rootView = rootView;
        this.fanMode1Image = fanMode1Image;
        this.fanMode2Image = fanMode2Image;
        this.fanMode3Image = fanMode3Image;
        this.fanMode4Image = fanMode4Image;
        this.mopModeFastImage = mopModeFastImage;
        this.mopModeMaxImage = mopModeMaxImage;
        this.mopModeNoneImage = mopModeNoneImage;
        this.mopModeNormalImage = mopModeNormalImage;
        this.mopModeSlowImage = mopModeSlowImage;
        this.layoutFanMode = layoutFanMode;
        this.layoutMopMode = layoutMopMode;
    }

    @NonNull
    public static SmartPartitionAreaConfigBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to shape LayoutParams during inflation; whether the view is
        // added to it is decided by the flag below.
        View root = inflater.inflate(R.layout.widget_vacuum_smart_partition_area_config_panel, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SmartPartitionAreaConfigBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first one missing is reported by its resource name.
        int id;
        // Worked case: if image_mop_mode_max is missing, the four fan images and
        // image_mop_mode_fast are found first. The break then fires with id holding
        // R.id.image_mop_mode_max, so the exception names it. The five later ids are never
        // checked.
        missingId: {
            id = R.id.image_fan_mode_1;
            ImageView fanMode1Image = ViewBindings.findChildViewById(rootView, id);
            if (fanMode1Image == null) {
                break missingId;
            }

            id = R.id.image_fan_mode_2;
            ImageView fanMode2Image = ViewBindings.findChildViewById(rootView, id);
            if (fanMode2Image == null) {
                break missingId;
            }

            id = R.id.image_fan_mode_3;
            ImageView fanMode3Image = ViewBindings.findChildViewById(rootView, id);
            if (fanMode3Image == null) {
                break missingId;
            }

            id = R.id.image_fan_mode_4;
            ImageView fanMode4Image = ViewBindings.findChildViewById(rootView, id);
            if (fanMode4Image == null) {
                break missingId;
            }

            id = R.id.image_mop_mode_fast;
            ImageView mopModeFastImage = ViewBindings.findChildViewById(rootView, id);
            if (mopModeFastImage == null) {
                break missingId;
            }

            id = R.id.image_mop_mode_max;
            ImageView mopModeMaxImage = ViewBindings.findChildViewById(rootView, id);
            if (mopModeMaxImage == null) {
                break missingId;
            }

            id = R.id.image_mop_mode_none;
            ImageView mopModeNoneImage = ViewBindings.findChildViewById(rootView, id);
            if (mopModeNoneImage == null) {
                break missingId;
            }

            id = R.id.image_mop_mode_normal;
            ImageView mopModeNormalImage = ViewBindings.findChildViewById(rootView, id);
            if (mopModeNormalImage == null) {
                break missingId;
            }

            id = R.id.image_mop_mode_slow;
            ImageView mopModeSlowImage = ViewBindings.findChildViewById(rootView, id);
            if (mopModeSlowImage == null) {
                break missingId;
            }

            id = R.id.layout_fan_mode;
            // Every image is looked up from the root rather than from within layout_fan_mode or
            // layout_mop_mode, so bind only requires each image to be somewhere below the root,
            // not inside a particular group.
            ConstraintLayout layoutFanMode = ViewBindings.findChildViewById(rootView, id);
            if (layoutFanMode == null) {
                break missingId;
            }

            id = R.id.layout_mop_mode;
            ConstraintLayout layoutMopMode = ViewBindings.findChildViewById(rootView, id);
            if (layoutMopMode == null) {
                break missingId;
            }

            // Runs only after all eleven lookups have succeeded. The root must be a
            // ConstraintLayout, otherwise this cast throws ClassCastException.
            return new SmartPartitionAreaConfigBinding((ConstraintLayout) rootView, fanMode1Image,
                    fanMode2Image, fanMode3Image, fanMode4Image, mopModeFastImage, mopModeMaxImage,
                    mopModeNoneImage, mopModeNormalImage, mopModeSlowImage, layoutFanMode,
                    layoutMopMode);
        }
        // The id left by the last assignment before the break is turned into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
