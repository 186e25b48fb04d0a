/*
 * Binds the layout widget_device_infomation_app2: three title and data text pairs and two divider
 * views under a ConstraintLayout root. Only the three-argument inflate is offered. It inflates
 * unattached, optionally adds the root to the parent, then calls bind, which requires all eight
 * ids and constructs the binding only after the last one resolves.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the layout file 'widget_device_infomation_app2.xml'.
 */
public final class WidgetDeviceInfomationApp2Binding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView batteryData;

  @NonNull
  public final TextView batteryTitle;

  @NonNull
  public final TextView sweepAreaData;

  @NonNull
  public final TextView sweepAreaTitle;

  @NonNull
  public final TextView sweepTimeData;

  @NonNull
  public final TextView sweepTimeTitle;

  /**
   * A plain View, so any view type under view_divider_area_time satisfies the lookup without a
   * cast failure.
   */
  @NonNull
  public final View areaTimeDivider;

  @NonNull
  public final View timeBatteryDivider;

  /**
   * Receives views from bind in lookup order: battery, sweep area, sweep time, then the two
   * dividers, with each pair passing data before title.
   */
  private WidgetDeviceInfomationApp2Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView batteryData, @NonNull TextView batteryTitle,
      @NonNull TextView sweepAreaData, @NonNull TextView sweepAreaTitle,
      @NonNull TextView sweepTimeData, @NonNull TextView sweepTimeTitle,
      @NonNull View areaTimeDivider, @NonNull View timeBatteryDivider) {
    this.rootView = rootView;
    this.batteryData = batteryData;
    this.batteryTitle = batteryTitle;
    this.sweepAreaData = sweepAreaData;
    this.sweepAreaTitle = sweepAreaTitle;
    this.sweepTimeData = sweepTimeData;
    this.sweepTimeTitle = sweepTimeTitle;
    this.areaTimeDivider = areaTimeDivider;
    this.timeBatteryDivider = timeBatteryDivider;
  }

  @NonNull
  public static WidgetDeviceInfomationApp2Binding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false guarantees the returned view is the widget's own root, which bind then
    // casts. A true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.widget_device_infomation_app2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDeviceInfomationApp2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Eight lookups run, texts first and dividers last, and the first null exits with id set to
    // it. For example, a missing text_sweep_area_title, after the battery pair and the sweep area
    // data are found, leaves id at R.id.text_sweep_area_title.
    missingId: {
      id = R.id.text_battery_data;
      TextView batteryData = ViewBindings.findChildViewById(rootView, id);
      if (batteryData == null) {
        break missingId;
      }

      id = R.id.text_battery_title;
      TextView batteryTitle = ViewBindings.findChildViewById(rootView, id);
      if (batteryTitle == null) {
        break missingId;
      }

      id = R.id.text_sweep_area_data;
      TextView sweepAreaData = ViewBindings.findChildViewById(rootView, id);
      if (sweepAreaData == null) {
        break missingId;
      }

      id = R.id.text_sweep_area_title;
      TextView sweepAreaTitle = ViewBindings.findChildViewById(rootView, id);
      if (sweepAreaTitle == null) {
        break missingId;
      }

      id = R.id.text_sweep_time_data;
      TextView sweepTimeData = ViewBindings.findChildViewById(rootView, id);
      if (sweepTimeData == null) {
        break missingId;
      }

      id = R.id.text_sweep_time_title;
      TextView sweepTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (sweepTimeTitle == null) {
        break missingId;
      }

      id = R.id.view_divider_area_time;
      View areaTimeDivider = ViewBindings.findChildViewById(rootView, id);
      if (areaTimeDivider == null) {
        break missingId;
      }

      // The last lookup; if the message names id/view_divider_time_battery, the other seven views
      // were all found.
      id = R.id.view_divider_time_battery;
      View timeBatteryDivider = ViewBindings.findChildViewById(rootView, id);
      if (timeBatteryDivider == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only here, after all eight lookups, and throws
      // ClassCastException for any other root type.
      return new WidgetDeviceInfomationApp2Binding((ConstraintLayout) rootView, batteryData,
          batteryTitle, sweepAreaData, sweepAreaTitle, sweepTimeData, sweepTimeTitle,
          areaTimeDivider, timeBatteryDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
