/*
 * Inflates the main device screen layout, or binds a given root, and collects eight child views as
 * final fields. These are the map background and map, the status text, a divider, and four widget
 * panels. inflate hands the new root to bind. bind looks the children up in a fixed order and
 * either builds the instance or throws a NullPointerException naming the first ID it could not
 * find. Unlike the private root in most sibling bindings, rootView here is a public field as well
 * as being returned by getRoot.
 */
package app.ui.binding;

import ai.taldabex.android.app.views.device.common.DeviceControlFuncPanelWidget;
import ai.taldabex.android.app.views.device.vacuum.VacuumInformationWidgetApp2;
import ai.taldabex.android.app.views.device.vacuum.VacuumStatusWidgetApp2;
import ai.taldabex.android.app.views.device.vacuum.VacuumSweepOperationWidgetApp2;
import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.map_view.MapView;

import androidx.viewbinding.ViewBindings;

public final class Vacuum2DeviceMainBinding {
    /**
     * Public and final, so callers can read the root directly; it holds the same object that
     * getRoot returns.
     */
    public final ConstraintLayout rootView;

    public final ImageView imageMapBackground;

    public final MapView mapView;

    public final TextView textDeviceStatus;

    /**
     * Typed as a plain View, so whatever view class the layout declares at this ID is accepted.
     */
    public final View dividerSweepOperation;

    public final DeviceControlFuncPanelWidget controlFuncPanel;

    public final VacuumInformationWidgetApp2 informationWidget;

    public final VacuumStatusWidgetApp2 statusWidget;

    public final VacuumSweepOperationWidgetApp2 sweepOperationWidget;

    private Vacuum2DeviceMainBinding(ConstraintLayout rootView, ImageView imageMapBackground,
            MapView mapView, TextView textDeviceStatus, View dividerSweepOperation,
            DeviceControlFuncPanelWidget controlFuncPanel,
            VacuumInformationWidgetApp2 informationWidget, VacuumStatusWidgetApp2 statusWidget,
            VacuumSweepOperationWidgetApp2 sweepOperationWidget) {
        this.rootView = rootView;
        this.imageMapBackground = imageMapBackground;
        this.mapView = mapView;
        this.textDeviceStatus = textDeviceStatus;
        this.dividerSweepOperation = dividerSweepOperation;
        this.controlFuncPanel = controlFuncPanel;
        this.informationWidget = informationWidget;
        this.statusWidget = statusWidget;
        this.sweepOperationWidget = sweepOperationWidget;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static Vacuum2DeviceMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false means a given parent supplies layout parameters only. The addView
        // below attaches the view only when attachToParent is true, so parent must be non-null in
        // that case.
        View root = inflater.inflate(R.layout.app2_fragment_device_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static Vacuum2DeviceMainBinding bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        // The first null result breaks out with id still set. For example, if the first four
        // lookups succeed but widget_vacuum_control_func is missing, the exception names that ID
        // and the information, status and sweep-operation widgets are never looked up.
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

            id = R.id.text_device_status;
            TextView textDeviceStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textDeviceStatus == null) {
                break missingId;
            }

            id = R.id.view_divider_sweep_operation_func;
            // No cast is needed here, because the field is a plain View, so this lookup can fail
            // only by returning null.
            View dividerSweepOperation = ViewBindings.findChildViewById(rootView, id);
            if (dividerSweepOperation == null) {
                break missingId;
            }

            id = R.id.widget_vacuum_control_func;
            // The four widget lookups from here on each cast to a specific widget class, so a view
            // of another class at any of these IDs throws ClassCastException instead of the
            // missing-view error.
            DeviceControlFuncPanelWidget controlFuncPanel = (DeviceControlFuncPanelWidget) ViewBindings.findChildViewById(rootView, id);
            if (controlFuncPanel == null) {
                break missingId;
            }

            id = R.id.widget_vacuum_information;
            VacuumInformationWidgetApp2 informationWidget = (VacuumInformationWidgetApp2) ViewBindings.findChildViewById(rootView, id);
            if (informationWidget == null) {
                break missingId;
            }

            id = R.id.widget_vacuum_status;
            VacuumStatusWidgetApp2 statusWidget = (VacuumStatusWidgetApp2) ViewBindings.findChildViewById(rootView, id);
            if (statusWidget == null) {
                break missingId;
            }

            id = R.id.widget_vacuum_sweep_operation;
            VacuumSweepOperationWidgetApp2 sweepOperationWidget = (VacuumSweepOperationWidgetApp2) ViewBindings.findChildViewById(rootView, id);
            if (sweepOperationWidget == null) {
                break missingId;
            }

            // The root cast runs only once all eight children are non-null, and requires a
            // ConstraintLayout.
            return new Vacuum2DeviceMainBinding((ConstraintLayout) rootView, imageMapBackground, mapView,
                    textDeviceStatus, dividerSweepOperation, controlFuncPanel, informationWidget, statusWidget,
                    sweepOperationWidget);
        }
        // getResourceName turns the ID left by the failed lookup into a full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
