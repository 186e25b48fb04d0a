/*
 * Inflates the map-edit layout, or takes an already-inflated root, and gathers its background
 * image, map view and confirmation widget into one object with fixed references. inflate always
 * ends in bind. bind looks each child up by ID and either builds the instance or throws a
 * NullPointerException naming the first ID it could not find. The constructor is private, so
 * inflate and bind are the only ways to get an instance.
 */
package app.ui.binding;

import ai.taldabex.android.app.views.device.common.DeviceConfirmWidget;
import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.map_view.MapView;

import androidx.viewbinding.ViewBindings;

public final class DeviceMapEditBinding {
    private final ConstraintLayout rootView;

    public final ImageView imageMapBackground;

    public final MapView mapView;

    // The same view under the name the fragment reads.
    public final MapView mapview;

    public final DeviceConfirmWidget confirmWidget;

    private DeviceMapEditBinding(ConstraintLayout rootView, ImageView imageMapBackground,
            MapView mapView, DeviceConfirmWidget confirmWidget) {
        this.rootView = rootView;
        this.imageMapBackground = imageMapBackground;
        this.mapView = mapView;
        this.mapview = mapView;
        this.confirmWidget = confirmWidget;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static DeviceMapEditBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater take layout parameters from
        // parent without attaching the view; attaching is done by hand below. Because of that,
        // parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.app2_fragment_device_map_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DeviceMapEditBinding bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        // A failed lookup breaks out of this block with id still holding the ID that failed. For
        // example, if the background image is found but R.id.mapview is not, the message names the
        // mapview resource and the confirmation widget is never searched.
        missingId: {
            id = R.id.image_map_background;
            ImageView imageMapBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageMapBackground == null) {
                break missingId;
            }

            id = R.id.mapview;
            MapView mapView = (MapView) ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.widget_feature_confirmation;
            DeviceConfirmWidget confirmWidget = (DeviceConfirmWidget) ViewBindings.findChildViewById(rootView, id);
            if (confirmWidget == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this cast throws ClassCastException
            // even though every child was found.
            return new DeviceMapEditBinding((ConstraintLayout) rootView, imageMapBackground, mapView,
                    confirmWidget);
        }
        // getResourceName turns the numeric ID into its full package:type/entry name so the error
        // message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
