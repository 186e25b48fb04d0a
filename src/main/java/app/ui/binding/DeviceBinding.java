/*
 * Holds the views of R.layout.activity_device: a map area, a toolbar and a set of custom widgets,
 * each found once by ID so callers can use them directly. inflate() builds the layout and passes
 * its root to bind(), the only path to the private constructor. bind() runs all twenty lookups
 * inside a labeled block and uses break to jump to one shared throw, where id still holds the ID
 * that failed. The root also fills contentLayout, so that field and getRoot() return the same
 * ConstraintLayout.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import com.dorrinia.android.robohome.views.controls.map_view.MapView;
import com.dorrinia.android.robohome.views.device.DeviceDisinfectionWidget;
import com.dorrinia.android.robohome.views.device.DeviceOperationConfirmWidget;
import com.dorrinia.android.robohome.views.device.DeviceStateWidget;
import com.dorrinia.android.robohome.views.device.SDPOperationWidget;
import com.dorrinia.android.robohome.views.device.VacuumFanModeWidget;
import com.dorrinia.android.robohome.views.device.VacuumFeatureStateWidget;
import com.dorrinia.android.robohome.views.device.VacuumImageControlPanel;
import com.dorrinia.android.robohome.views.device.VacuumInformationWidget;
import com.dorrinia.android.robohome.views.device.VacuumManualControlWidget;
import com.dorrinia.android.robohome.views.device.VacuumMopModeWidget;
import com.dorrinia.android.robohome.views.device.VacuumMoreFuncWidget;
import com.dorrinia.android.robohome.views.device.VacuumOperationWidget;
import com.dorrinia.android.robohome.views.device.VacuumSmartPartitionAreaConfigWidget;
import com.dorrinia.android.robohome.views.device.VacuumSweepDirectionWidget;
import com.dorrinia.android.robohome.views.guide.GuideWidget;

/**
 * binding class for activity_device.xml
 */
public final class DeviceBinding {
    /**
     * Private root returned by getRoot(); it is the same object stored in contentLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Not found by an ID: bind() fills it with the root view cast to ConstraintLayout, so it
     * equals getRoot().
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Bound from guide_line_load_map, the first ID checked, so it is named in the error whenever
     * it is missing.
     */
    @NonNull
    public final Guideline loadMapGuideline;

    @NonNull
    public final ImageView loadMapImage;

    @NonNull
    public final ImageView mapBackgroundImage;

    /**
     * Bound from map_view, the fourth lookup; it is reached only if the guideline and both map
     * images were found.
     */
    @NonNull
    public final MapView mapView;

    @NonNull
    public final CenterToolbar toolbar;

    @NonNull
    public final DeviceStateWidget deviceStateWidget;

    /**
     * Declared as DeviceDisinfectionWidget and bound from widget_device_sweeping; code using this
     * field gets that type, whatever the field name suggests.
     */
    @NonNull
    public final DeviceDisinfectionWidget deviceSweepingWidget;

    @NonNull
    public final VacuumFanModeWidget fanModeWidget;

    @NonNull
    public final VacuumFeatureStateWidget featureStateWidget;

    @NonNull
    public final GuideWidget guideWidget;

    @NonNull
    public final VacuumManualControlWidget manualControlWidget;

    @NonNull
    public final VacuumMopModeWidget mopModeWidget;

    @NonNull
    public final VacuumMoreFuncWidget moreFunctionWidget;

    @NonNull
    public final DeviceOperationConfirmWidget operationConfirmWidget;

    @NonNull
    public final SDPOperationWidget sdpOperationWidget;

    @NonNull
    public final VacuumSmartPartitionAreaConfigWidget smartPartitionAreaConfigWidget;

    @NonNull
    public final VacuumSweepDirectionWidget sweepDirectionWidget;

    @NonNull
    public final VacuumImageControlPanel imageControlPanel;

    @NonNull
    public final VacuumInformationWidget infoWidget;

    /**
     * Bound from widget_vacuum_operation, the twentieth and last lookup, so it is searched only
     * after the nineteen earlier ones succeeded.
     */
    @NonNull
    public final VacuumOperationWidget operationWidget;

    /**
     * Private, so only bind() builds instances; rootView and contentLayout always receive the same
     * object there.
     */
    private DeviceBinding(@NonNull ConstraintLayout rootView,
                          @NonNull ConstraintLayout contentLayout,
                          @NonNull Guideline loadMapGuideline,
                          @NonNull ImageView loadMapImage,
                          @NonNull ImageView mapBackgroundImage,
                          @NonNull MapView mapView,
                          @NonNull CenterToolbar toolbar,
                          @NonNull DeviceStateWidget deviceStateWidget,
                          @NonNull DeviceDisinfectionWidget deviceSweepingWidget,
                          @NonNull VacuumFanModeWidget fanModeWidget,
                          @NonNull VacuumFeatureStateWidget featureStateWidget,
                          @NonNull GuideWidget guideWidget,
                          @NonNull VacuumManualControlWidget manualControlWidget,
                          @NonNull VacuumMopModeWidget mopModeWidget,
                          @NonNull VacuumMoreFuncWidget moreFunctionWidget,
                          @NonNull DeviceOperationConfirmWidget operationConfirmWidget,
                          @NonNull SDPOperationWidget sdpOperationWidget,
                          @NonNull VacuumSmartPartitionAreaConfigWidget smartPartitionAreaConfigWidget,
                          @NonNull VacuumSweepDirectionWidget sweepDirectionWidget,
                          @NonNull VacuumImageControlPanel imageControlPanel,
                          @NonNull VacuumInformationWidget infoWidget,
                          @NonNull VacuumOperationWidget operationWidget) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.loadMapGuideline = loadMapGuideline;
        this.loadMapImage = loadMapImage;
        this.mapBackgroundImage = mapBackgroundImage;
        this.mapView = mapView;
        this.toolbar = toolbar;
        this.deviceStateWidget = deviceStateWidget;
        this.deviceSweepingWidget = deviceSweepingWidget;
        this.fanModeWidget = fanModeWidget;
        this.featureStateWidget = featureStateWidget;
        this.guideWidget = guideWidget;
        this.manualControlWidget = manualControlWidget;
        this.mopModeWidget = mopModeWidget;
        this.moreFunctionWidget = moreFunctionWidget;
        this.operationConfirmWidget = operationConfirmWidget;
        this.sdpOperationWidget = sdpOperationWidget;
        this.smartPartitionAreaConfigWidget = smartPartitionAreaConfigWidget;
        this.sweepDirectionWidget = sweepDirectionWidget;
        this.imageControlPanel = imageControlPanel;
        this.infoWidget = infoWidget;
        this.operationWidget = operationWidget;
    }

    /**
     * Returns the root given to bind(); when the binding came from inflate(), this is the inflated
     * view, not the parent it may have been added to.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root gets no parent-based layout params.
     */
    @NonNull
    public static DeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent, when given, supplies layout params while the inflater does not attach. parent must
     * be non-null if attachToParent is true, since addView is called on it.
     */
    @NonNull
    public static DeviceBinding inflate(@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_device, parent, false);
        // Attaching by hand keeps the inflater's result as the inflated root; letting the inflater
        // attach would make it return the parent, which bind() would then cast and search.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup sets id before searching, so when a break leaves the block, id names the missing
     * view. Example: if widget_fan_mode is absent, the first seven lookups pass, the eighth
     * returns null, and break skips the return, so the message names widget_fan_mode. Lookups
     * after the failing one never run.
     */
    @NonNull
    public static DeviceBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so its last value survives the break and reaches the
        // shared throw below.
        int id;
        // Any break out of this block means a lookup failed; the only normal exit is the return at
        // its end.
        missingId: {
            // This cast comes before any lookup, so a root that is not a ConstraintLayout fails
            // with ClassCastException before any ID is checked.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.guide_line_load_map;
            Guideline loadMapGuideline = ViewBindings.findChildViewById(rootView, id);
            if (loadMapGuideline == null) {
                // Jumps to the code after the block; the remaining IDs are skipped and id is left
                // at guide_line_load_map.
                break missingId;
            }

            id = R.id.image_load_map;
            ImageView loadMapImage = ViewBindings.findChildViewById(rootView, id);
            if (loadMapImage == null) {
                break missingId;
            }

            id = R.id.image_map_background;
            ImageView mapBackgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (mapBackgroundImage == null) {
                break missingId;
            }

            id = R.id.map_view;
            MapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.widget_device_state;
            DeviceStateWidget deviceStateWidget = ViewBindings.findChildViewById(rootView, id);
            if (deviceStateWidget == null) {
                break missingId;
            }

            id = R.id.widget_device_sweeping;
            DeviceDisinfectionWidget deviceSweepingWidget = ViewBindings.findChildViewById(rootView, id);
            if (deviceSweepingWidget == null) {
                break missingId;
            }

            id = R.id.widget_fan_mode;
            VacuumFanModeWidget fanModeWidget = ViewBindings.findChildViewById(rootView, id);
            if (fanModeWidget == null) {
                break missingId;
            }

            id = R.id.widget_feature_state;
            VacuumFeatureStateWidget featureStateWidget = ViewBindings.findChildViewById(rootView, id);
            if (featureStateWidget == null) {
                break missingId;
            }

            id = R.id.widget_guide;
            GuideWidget guideWidget = ViewBindings.findChildViewById(rootView, id);
            if (guideWidget == null) {
                break missingId;
            }

            id = R.id.widget_manual_control;
            VacuumManualControlWidget manualControlWidget = ViewBindings.findChildViewById(rootView, id);
            if (manualControlWidget == null) {
                break missingId;
            }

            id = R.id.widget_mop_mode;
            VacuumMopModeWidget mopModeWidget = ViewBindings.findChildViewById(rootView, id);
            if (mopModeWidget == null) {
                break missingId;
            }

            id = R.id.widget_more_function;
            VacuumMoreFuncWidget moreFunctionWidget = ViewBindings.findChildViewById(rootView, id);
            if (moreFunctionWidget == null) {
                break missingId;
            }

            id = R.id.widget_operation_confirm;
            DeviceOperationConfirmWidget operationConfirmWidget = ViewBindings.findChildViewById(rootView, id);
            if (operationConfirmWidget == null) {
                break missingId;
            }

            id = R.id.widget_sdp_operation;
            SDPOperationWidget sdpOperationWidget = ViewBindings.findChildViewById(rootView, id);
            if (sdpOperationWidget == null) {
                break missingId;
            }

            id = R.id.widget_smart_partition_area_config;
            VacuumSmartPartitionAreaConfigWidget smartPartitionAreaConfigWidget = ViewBindings.findChildViewById(rootView, id);
            if (smartPartitionAreaConfigWidget == null) {
                break missingId;
            }

            id = R.id.widget_sweep_direction;
            VacuumSweepDirectionWidget sweepDirectionWidget = ViewBindings.findChildViewById(rootView, id);
            if (sweepDirectionWidget == null) {
                break missingId;
            }

            id = R.id.widget_vacuum_image_control;
            VacuumImageControlPanel imageControlPanel = ViewBindings.findChildViewById(rootView, id);
            if (imageControlPanel == null) {
                break missingId;
            }

            id = R.id.widget_vacuum_info;
            VacuumInformationWidget infoWidget = ViewBindings.findChildViewById(rootView, id);
            if (infoWidget == null) {
                break missingId;
            }

            id = R.id.widget_vacuum_operation;
            VacuumOperationWidget operationWidget = ViewBindings.findChildViewById(rootView, id);
            if (operationWidget == null) {
                break missingId;
            }

            // Reached only when all twenty lookups found a view. The root is cast again and passed
            // twice, as rootView and as contentLayout.
            return new DeviceBinding((ConstraintLayout) rootView, contentLayout, loadMapGuideline,
                    loadMapImage, mapBackgroundImage, mapView, toolbar, deviceStateWidget,
                    deviceSweepingWidget, fanModeWidget, featureStateWidget, guideWidget,
                    manualControlWidget, mopModeWidget, moreFunctionWidget, operationConfirmWidget,
                    sdpOperationWidget, smartPartitionAreaConfigWidget, sweepDirectionWidget,
                    imageControlPanel, infoWidget, operationWidget);
        }
        // Only a break reaches this point, so id holds the first ID whose lookup returned null.
        // getResourceName renders it as package:type/name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
