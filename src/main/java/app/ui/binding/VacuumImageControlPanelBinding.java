/*
 * Holds the views of R.layout.widget_vacuum_image_control_panel: a Barrier, nine ImageViews and
 * the ConstraintLayout root. inflate() builds the layout, attaches it to parent only on request,
 * and gives the root to bind(). bind() checks the ten IDs in a fixed order, reusing one id
 * variable, and throws NullPointerException with the resource name of the first one missing. Only
 * when all ten are found does it call the private constructor. The root must be a
 * ConstraintLayout, because bind() casts it last.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

/**
 * binding class for widget_vacuum_image_control_panel.xml
 */
public final class VacuumImageControlPanelBinding {
    /**
     * Private root returned by getRoot(); set from the cast view, not found by ID.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A ConstraintLayout Barrier, a helper that positions itself against the views it references.
     * It is checked first, so if it is absent it is named before any image.
     */
    @NonNull
    public final Barrier barrier;

    /**
     * Bound from image_add, the second lookup; like every image here, it is only referenced, with
     * no click handling attached by the binding.
     */
    @NonNull
    public final ImageView addImage;

    @NonNull
    public final ImageView deleteImage;

    @NonNull
    public final ImageView editImage;

    @NonNull
    public final ImageView nameImage;

    /**
     * The four smart-partition images are looked up sixth through ninth, in the same order as
     * these fields.
     */
    @NonNull
    public final ImageView smartPartitionAreaChooseImage;

    @NonNull
    public final ImageView smartPartitionAreaFanModeImage;

    @NonNull
    public final ImageView smartPartitionAreaMopModeImage;

    @NonNull
    public final ImageView smartPartitionRecalcImage;

    /**
     * Bound from image_upload_picture, the tenth and last lookup, searched only after the nine
     * earlier ones succeeded.
     */
    @NonNull
    public final ImageView uploadPictureImage;

    /**
     * Private, so only bind() creates instances, and only after every argument passed its null
     * check.
     */
    private VacuumImageControlPanelBinding(@NonNull ConstraintLayout rootView,
                                           @NonNull Barrier barrier,
                                           @NonNull ImageView addImage,
                                           @NonNull ImageView deleteImage,
                                           @NonNull ImageView editImage,
                                           @NonNull ImageView nameImage,
                                           @NonNull ImageView smartPartitionAreaChooseImage,
                                           @NonNull ImageView smartPartitionAreaFanModeImage,
                                           @NonNull ImageView smartPartitionAreaMopModeImage,
                                           @NonNull ImageView smartPartitionRecalcImage,
                                           @NonNull ImageView uploadPictureImage) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.addImage = addImage;
        this.deleteImage = deleteImage;
        this.editImage = editImage;
        this.nameImage = nameImage;
        this.smartPartitionAreaChooseImage = smartPartitionAreaChooseImage;
        this.smartPartitionAreaFanModeImage = smartPartitionAreaFanModeImage;
        this.smartPartitionAreaMopModeImage = smartPartitionAreaMopModeImage;
        this.smartPartitionRecalcImage = smartPartitionRecalcImage;
        this.uploadPictureImage = uploadPictureImage;
    }

    /**
     * Returns the root given to bind(); after inflate() this is the inflated panel, not its
     * parent.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent supplies layout params while the inflater is told not to attach; parent must be
     * non-null when attachToParent is true.
     */
    @NonNull
    public static VacuumImageControlPanelBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        View root = inflater.inflate(R.layout.widget_vacuum_image_control_panel, parent, false);
        // Adding by hand keeps the inflater's result as the panel root; with attachToRoot true the
        // inflater would return the parent, and bind() would search and cast that instead.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Example: if image_edit is missing, the barrier, image_add and image_delete lookups pass, the
     * fourth returns null, and the message ends with the resource name of image_edit; the six
     * later lookups do not run.
     */
    @NonNull
    public static VacuumImageControlPanelBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so each error branch can pass the ID it just tried
        // to getResourceName.
        int id = R.id.barrier;
        Barrier barrier = ViewBindings.findChildViewById(rootView, id);
        if (barrier == null) {
            // getResourceName turns the numeric ID into package:type/name form for a readable
            // message.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_add;
        ImageView addImage = ViewBindings.findChildViewById(rootView, id);
        if (addImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_delete;
        ImageView deleteImage = ViewBindings.findChildViewById(rootView, id);
        if (deleteImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_edit;
        ImageView editImage = ViewBindings.findChildViewById(rootView, id);
        if (editImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_name;
        ImageView nameImage = ViewBindings.findChildViewById(rootView, id);
        if (nameImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_smart_partition_area_choose;
        ImageView smartPartitionAreaChooseImage = ViewBindings.findChildViewById(rootView, id);
        if (smartPartitionAreaChooseImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_smart_partition_area_fan_mode;
        ImageView smartPartitionAreaFanModeImage = ViewBindings.findChildViewById(rootView, id);
        if (smartPartitionAreaFanModeImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_smart_partition_area_mop_mode;
        ImageView smartPartitionAreaMopModeImage = ViewBindings.findChildViewById(rootView, id);
        if (smartPartitionAreaMopModeImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_smart_partition_recalc;
        ImageView smartPartitionRecalcImage = ViewBindings.findChildViewById(rootView, id);
        if (smartPartitionRecalcImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_upload_picture;
        ImageView uploadPictureImage = ViewBindings.findChildViewById(rootView, id);
        if (uploadPictureImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        // Reached only when all ten lookups succeeded. The cast throws ClassCastException if the
        // root is not a ConstraintLayout.
        return new VacuumImageControlPanelBinding((ConstraintLayout) rootView, barrier, addImage,
                deleteImage, editImage, nameImage, smartPartitionAreaChooseImage,
                smartPartitionAreaFanModeImage, smartPartitionAreaMopModeImage,
                smartPartitionRecalcImage, uploadPictureImage);
    }
}
