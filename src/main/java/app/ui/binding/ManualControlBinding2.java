/*
 * Inflates the manual-control layout, or binds an existing root, and holds its background image,
 * map view and steering-wheel view as final references. inflate hands the new root to bind. bind
 * finds the three children in order and either constructs the instance or throws a
 * NullPointerException naming the first missing ID. The single MapView object is exposed under two
 * field names.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.map_view.MapView;
import com.dorrinia.android.robohome.views.device.SDPSteeringWheelView;

import androidx.viewbinding.ViewBindings;

public final class ManualControlBinding2 {
    private final ConstraintLayout rootView;

    public final ImageView imageMapBackground;

    public final MapView mapView;

    // The same view under the name the fragment reads.
    public final MapView mapview;

    public final SDPSteeringWheelView manualControlWheel;

    private ManualControlBinding2(ConstraintLayout rootView, ImageView imageMapBackground,
            MapView mapView, SDPSteeringWheelView manualControlWheel) {
        this.rootView = rootView;
        this.imageMapBackground = imageMapBackground;
        this.mapView = mapView;
        this.mapview = mapView;
        this.manualControlWheel = manualControlWheel;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ManualControlBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false lets a given parent supply layout parameters without
        // attaching. The manual addView then runs only when attachToParent is true, so parent must
        // not be null in that case.
        View root = inflater.inflate(R.layout.app2_fragment_vacuum_manual_control, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ManualControlBinding2 bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        // A miss breaks out with id still set to the failed lookup. For example, when
        // image_map_background and mapview resolve but widget_manual_control does not, the
        // exception names widget_manual_control.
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

            id = R.id.widget_manual_control;
            // The view at widget_manual_control must be an SDPSteeringWheelView or subclass, or
            // the cast throws ClassCastException.
            SDPSteeringWheelView manualControlWheel = (SDPSteeringWheelView) ViewBindings.findChildViewById(rootView, id);
            if (manualControlWheel == null) {
                break missingId;
            }

            // Runs only after all three children are non-null, and needs the root to be a
            // ConstraintLayout.
            return new ManualControlBinding2((ConstraintLayout) rootView, imageMapBackground, mapView,
                    manualControlWheel);
        }
        // getResourceName maps the failed numeric ID to its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
