/*
 * Binds the vacuum information panel layout: three groups of title, data and unit text views for
 * battery, sweep area and sweep time. inflate builds the tree using the caller's parent only for
 * layout params, adds it to that parent on request and hands the root to bind. bind finds nine
 * TextViews by id in a fixed order and throws for the first absent one.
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

public final class WidgetVacuumInformationPanelBinding {

  /**
   * Holds the root cast to ConstraintLayout; the public fields all point to TextViews inside it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView batteryData;

  @NonNull
  public final TextView batteryTitle;

  @NonNull
  public final TextView batteryUnit;

  @NonNull
  public final TextView sweepAreaData;

  @NonNull
  public final TextView sweepAreaTitle;

  @NonNull
  public final TextView sweepAreaUnit;

  @NonNull
  public final TextView sweepTimeData;

  @NonNull
  public final TextView sweepTimeTitle;

  @NonNull
  public final TextView sweepTimeUnit;

  private WidgetVacuumInformationPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView batteryData, @NonNull TextView batteryTitle, @NonNull TextView batteryUnit,
      @NonNull TextView sweepAreaData, @NonNull TextView sweepAreaTitle,
      @NonNull TextView sweepAreaUnit, @NonNull TextView sweepTimeData,
      @NonNull TextView sweepTimeTitle, @NonNull TextView sweepTimeUnit) {
    this.rootView = rootView;
    this.batteryData = batteryData;
    this.batteryTitle = batteryTitle;
    this.batteryUnit = batteryUnit;
    this.sweepAreaData = sweepAreaData;
    this.sweepAreaTitle = sweepAreaTitle;
    this.sweepAreaUnit = sweepAreaUnit;
    this.sweepTimeData = sweepTimeData;
    this.sweepTimeTitle = sweepTimeTitle;
    this.sweepTimeUnit = sweepTimeUnit;
  }

  @NonNull
  public static WidgetVacuumInformationPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false so the inflater returns the panel root itself; a true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.widget_vacuum_information_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetVacuumInformationPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // These ids, text_battery_data and the rest, are resolved only among rootView's descendants,
      // so views with the same ids in other layouts do not affect this lookup.
      id = R.id.text_battery_data;
      TextView batteryData = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (batteryData == null) {
        break missingId;
      }

      id = R.id.text_battery_title;
      TextView batteryTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (batteryTitle == null) {
        break missingId;
      }

      id = R.id.text_battery_unit;
      TextView batteryUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (batteryUnit == null) {
        break missingId;
      }

      // The sweep-area and sweep-time lookups follow the battery group. On a failure, id keeps the
      // last id tried, e.g. text_sweep_area_title if the battery views and the area data exist but
      // the area title does not.
      id = R.id.text_sweep_area_data;
      TextView sweepAreaData = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sweepAreaData == null) {
        break missingId;
      }

      id = R.id.text_sweep_area_title;
      TextView sweepAreaTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sweepAreaTitle == null) {
        break missingId;
      }

      id = R.id.text_sweep_area_unit;
      TextView sweepAreaUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sweepAreaUnit == null) {
        break missingId;
      }

      id = R.id.text_sweep_time_data;
      TextView sweepTimeData = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sweepTimeData == null) {
        break missingId;
      }

      id = R.id.text_sweep_time_title;
      TextView sweepTimeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sweepTimeTitle == null) {
        break missingId;
      }

      id = R.id.text_sweep_time_unit;
      TextView sweepTimeUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sweepTimeUnit == null) {
        break missingId;
      }

      // Built only after all nine views were found. The arguments follow the lookup order, and the
      // root must be a ConstraintLayout or this cast throws ClassCastException.
      return new WidgetVacuumInformationPanelBinding((ConstraintLayout) rootView, batteryData,
          batteryTitle, batteryUnit, sweepAreaData, sweepAreaTitle, sweepAreaUnit, sweepTimeData,
          sweepTimeTitle, sweepTimeUnit);
    }
    // Maps the failed id to its full resource name for the message; the views found before it are
    // dropped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
