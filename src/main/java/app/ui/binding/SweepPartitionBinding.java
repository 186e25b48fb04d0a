/*
 * Holds references to all fourteen child views of the activity_sweep_partition layout. These are a
 * MapView with a background image, a smart partition Switch with its texts, a partition size
 * section with a SeekBar, less and more images and size texts, and a toolbar. Callers can use the
 * no-parent inflate, the three-argument inflate, or bind on an existing tree, and every path ends
 * in bind. bind checks the ids in declaration order and throws on the first missing one. The
 * resulting instance does not change: each field is final and set once in the private constructor.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import com.dorrinia.android.robohome.views.controls.map_view.MapView;

public final class SweepPartitionBinding {
    /**
     * The view given to bind, cast to ConstraintLayout; getRoot returns it so callers can install
     * it as content.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageMapBackground;

    @NonNull
    public final ImageView imagePartitionLess;

    @NonNull
    public final ImageView imagePartitionMore;

    @NonNull
    public final ConstraintLayout layoutPartitionSize;

    @NonNull
    public final ConstraintLayout layoutSmartPartition;

    @NonNull
    public final MapView mapView;

    @NonNull
    public final SeekBar seekbarPartitionSize;

    @NonNull
    public final Switch switchSmartPartition;

    @NonNull
    public final TextView textPartitionSize;

    @NonNull
    public final TextView textPartitionSizeDesc;

    @NonNull
    public final TextView textSizeData;

    @NonNull
    public final TextView textSmartPartition;

    @NonNull
    public final TextView textSmartPartitionDesc;

    @NonNull
    public final CenterToolbar toolbar;

    /**
     * The order of these parameters must match the call in bind. Five are TextViews and three are
     * ImageViews, so reordering two of the same type would compile yet bind views to the wrong
     * fields.
     */
    private SweepPartitionBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imageMapBackground, @NonNull ImageView imagePartitionLess,
            @NonNull ImageView imagePartitionMore,
            @NonNull ConstraintLayout layoutPartitionSize,
            @NonNull ConstraintLayout layoutSmartPartition, @NonNull MapView mapView,
            @NonNull SeekBar seekbarPartitionSize, @NonNull Switch switchSmartPartition,
            @NonNull TextView textPartitionSize, @NonNull TextView textPartitionSizeDesc,
            @NonNull TextView textSizeData, @NonNull TextView textSmartPartition,
            @NonNull TextView textSmartPartitionDesc, @NonNull CenterToolbar toolbar) {
        this.rootView = rootView;
        this.imageMapBackground = imageMapBackground;
        this.imagePartitionLess = imagePartitionLess;
        this.imagePartitionMore = imagePartitionMore;
        this.layoutPartitionSize = layoutPartitionSize;
        this.layoutSmartPartition = layoutSmartPartition;
        this.mapView = mapView;
        this.seekbarPartitionSize = seekbarPartitionSize;
        this.switchSmartPartition = switchSmartPartition;
        this.textPartitionSize = textPartitionSize;
        this.textPartitionSizeDesc = textPartitionSizeDesc;
        this.textSizeData = textSizeData;
        this.textSmartPartition = textSmartPartition;
        this.textSmartPartitionDesc = textSmartPartitionDesc;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and no attachment. The root comes back detached, and its root-level
     * layout attributes are not turned into LayoutParams.
     */
    @NonNull
    public static SweepPartitionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SweepPartitionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is kept off during inflation so that the add below happens only on request. A
        // non-null parent still lets the inflater fit the root's LayoutParams to it.
        View root = inflater.inflate(R.layout.activity_sweep_partition, parent, false);
        if (attachToParent) {
            // parent must be non-null here; a true flag with a null parent throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SweepPartitionBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first one missing is reported by its resource name.
        int id;
        // Worked case: if text_size_data is missing, the ten ids before it resolve, from
        // image_map_background through text_partition_size_desc. The break leaves id equal to
        // R.id.text_size_data, so the message names it, and text_smart_partition,
        // text_smart_partition_desc and toolbar are never checked.
        missingId: {
            id = R.id.image_map_background;
            ImageView imageMapBackground = ViewBindings.findChildViewById(rootView, id);
            if (imageMapBackground == null) {
                break missingId;
            }

            id = R.id.image_partition_less;
            ImageView imagePartitionLess = ViewBindings.findChildViewById(rootView, id);
            if (imagePartitionLess == null) {
                break missingId;
            }

            id = R.id.image_partition_more;
            ImageView imagePartitionMore = ViewBindings.findChildViewById(rootView, id);
            if (imagePartitionMore == null) {
                break missingId;
            }

            id = R.id.layout_partition_size;
            ConstraintLayout layoutPartitionSize = ViewBindings.findChildViewById(rootView, id);
            if (layoutPartitionSize == null) {
                break missingId;
            }

            id = R.id.layout_smart_partition;
            ConstraintLayout layoutSmartPartition = ViewBindings.findChildViewById(rootView, id);
            if (layoutSmartPartition == null) {
                break missingId;
            }

            id = R.id.map_view;
            // The found view is cast to MapView on assignment, so a different view class under
            // map_view throws ClassCastException instead of taking the missing path.
            MapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.seekbar_partition_size;
            SeekBar seekbarPartitionSize = ViewBindings.findChildViewById(rootView, id);
            if (seekbarPartitionSize == null) {
                break missingId;
            }

            id = R.id.switch_smart_partition;
            Switch switchSmartPartition = ViewBindings.findChildViewById(rootView, id);
            if (switchSmartPartition == null) {
                break missingId;
            }

            id = R.id.text_partition_size;
            TextView textPartitionSize = ViewBindings.findChildViewById(rootView, id);
            if (textPartitionSize == null) {
                break missingId;
            }

            id = R.id.text_partition_size_desc;
            TextView textPartitionSizeDesc = ViewBindings.findChildViewById(rootView, id);
            if (textPartitionSizeDesc == null) {
                break missingId;
            }

            id = R.id.text_size_data;
            TextView textSizeData = ViewBindings.findChildViewById(rootView, id);
            if (textSizeData == null) {
                break missingId;
            }

            id = R.id.text_smart_partition;
            TextView textSmartPartition = ViewBindings.findChildViewById(rootView, id);
            if (textSmartPartition == null) {
                break missingId;
            }

            id = R.id.text_smart_partition_desc;
            TextView textSmartPartitionDesc = ViewBindings.findChildViewById(rootView, id);
            if (textSmartPartitionDesc == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // R.id.toolbar is also used by DoNotDisturbBinding. Each lookup searches only below
            // its own root, so sharing the id across the two layouts causes no conflict.
            CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only after all fourteen lookups return views. The root must be a
            // ConstraintLayout, or this cast throws ClassCastException.
            return new SweepPartitionBinding((ConstraintLayout) rootView, imageMapBackground,
                    imagePartitionLess, imagePartitionMore, layoutPartitionSize,
                    layoutSmartPartition, mapView, seekbarPartitionSize, switchSmartPartition,
                    textPartitionSize, textPartitionSizeDesc, textSizeData, textSmartPartition,
                    textSmartPartitionDesc, toolbar);
        }
        // The resource name comes from the id held when the break fired, which is always the first
        // absent one in the order above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
