/*
 * Wraps the views of the device-center screen layout in one object with typed, non-null fields, so
 * callers reach the buttons, guidelines, pager indicator, device list, area, battery and time text
 * views and the toolbar without their own lookups. Both inflate overloads build the view tree and
 * hand its root to bind. bind finds the twenty-two child views by id in a fixed order and passes
 * them to the private constructor. If any one is absent, bind stops at it and throws, so a
 * returned binding holds every view.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrinia.android.robohome.views.center.PagerIndicator;
import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private; both inflate methods end by
 * calling bind.
 */
public final class ActivityDeviceCenterBinding {

  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot returns it, and it is not a public
   * field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final and is assigned once in the constructor from a lookup that bind has
   * already checked against null.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Button addButton;

  @NonNull
  public final Button buyButton;

  @NonNull
  public final Button randomTryButton;

  @NonNull
  public final Button sweepButton;

  @NonNull
  public final Guideline imageInfoGuideline;

  @NonNull
  public final Guideline infoIndicatorGuideline;

  @NonNull
  public final Guideline sweepInfoTopGuideline;

  @NonNull
  public final LinearLayout lastPageButtonLayout;

  @NonNull
  public final ConstraintLayout sweepInfoLayout;

  @NonNull
  public final PagerIndicator pagerIndicator;

  @NonNull
  public final RecyclerView devicesRecycler;

  @NonNull
  public final TextView areaData;

  @NonNull
  public final TextView areaTitle;

  @NonNull
  public final TextView areaUnit;

  @NonNull
  public final TextView batteryData;

  @NonNull
  public final TextView batteryTitle;

  @NonNull
  public final TextView batteryUnit;

  @NonNull
  public final TextView timeData;

  @NonNull
  public final TextView timeTitle;

  @NonNull
  public final TextView timeUnit;

  @NonNull
  public final CenterToolbar toolbar;

  /**
   * Stores the references as given, with no checks of its own; bind is the only caller and calls
   * it only after every lookup has succeeded.
   */
  private ActivityDeviceCenterBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull Button addButton, @NonNull Button buyButton, @NonNull Button randomTryButton,
      @NonNull Button sweepButton, @NonNull Guideline imageInfoGuideline,
      @NonNull Guideline infoIndicatorGuideline, @NonNull Guideline sweepInfoTopGuideline,
      @NonNull LinearLayout lastPageButtonLayout, @NonNull ConstraintLayout sweepInfoLayout,
      @NonNull PagerIndicator pagerIndicator, @NonNull RecyclerView devicesRecycler,
      @NonNull TextView areaData, @NonNull TextView areaTitle, @NonNull TextView areaUnit,
      @NonNull TextView batteryData, @NonNull TextView batteryTitle, @NonNull TextView batteryUnit,
      @NonNull TextView timeData, @NonNull TextView timeTitle, @NonNull TextView timeUnit,
      @NonNull CenterToolbar toolbar) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.addButton = addButton;
    this.buyButton = buyButton;
    this.randomTryButton = randomTryButton;
    this.sweepButton = sweepButton;
    this.imageInfoGuideline = imageInfoGuideline;
    this.infoIndicatorGuideline = infoIndicatorGuideline;
    this.sweepInfoTopGuideline = sweepInfoTopGuideline;
    this.lastPageButtonLayout = lastPageButtonLayout;
    this.sweepInfoLayout = sweepInfoLayout;
    this.pagerIndicator = pagerIndicator;
    this.devicesRecycler = devicesRecycler;
    this.areaData = areaData;
    this.areaTitle = areaTitle;
    this.areaUnit = areaUnit;
    this.batteryData = batteryData;
    this.batteryTitle = batteryTitle;
    this.batteryUnit = batteryUnit;
    this.timeData = timeData;
    this.timeTitle = timeTitle;
    this.timeUnit = timeUnit;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same root object on every call, so the tree the caller attaches is the one whose
   * children the fields point to.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params derived from a
   * parent container.
   */
  @NonNull
  public static ActivityDeviceCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater but always with attachToRoot false, so the parent is used only
   * to build layout params for the new root; attaching, if asked for, is done separately below.
   */
  @NonNull
  public static ActivityDeviceCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_device_center, parent, false);
    // Attaching happens before bind, so if a view is missing, bind throws after the root has
    // already been added to parent. A true flag with a null parent throws NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child of rootView by id and fails if one is absent. A child of an
   * unexpected type makes its cast throw ClassCastException.
   */
  @NonNull
  public static ActivityDeviceCenterBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the id of the
    // lookup that failed.
    int id;
    // Every failed lookup leaves this block with break, which leads to the error path below; a
    // full run returns from inside the block instead.
    missingId: {
      // The id is stored before each lookup, which lets the error message name the exact view.
      // Lookups run in this fixed order, so only the first absent view is reported.
      id = R.id.barrier;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when nothing matches.
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.button_add;
      Button addButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.button_buy;
      Button buyButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.button_random_try;
      Button randomTryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (randomTryButton == null) {
        break missingId;
      }

      id = R.id.button_sweep;
      Button sweepButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (sweepButton == null) {
        break missingId;
      }

      id = R.id.guide_line_image_and_info;
      Guideline imageInfoGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (imageInfoGuideline == null) {
        break missingId;
      }

      id = R.id.guide_line_info_and_indicator;
      Guideline infoIndicatorGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (infoIndicatorGuideline == null) {
        break missingId;
      }

      id = R.id.guide_line_sweep_info_top;
      Guideline sweepInfoTopGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (sweepInfoTopGuideline == null) {
        break missingId;
      }

      id = R.id.layout_last_page_button;
      LinearLayout lastPageButtonLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lastPageButtonLayout == null) {
        break missingId;
      }

      id = R.id.layout_sweep_info;
      ConstraintLayout sweepInfoLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (sweepInfoLayout == null) {
        break missingId;
      }

      id = R.id.pager_indicator;
      PagerIndicator pagerIndicator = (PagerIndicator) ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      id = R.id.recycler_devices;
      RecyclerView devicesRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (devicesRecycler == null) {
        break missingId;
      }

      id = R.id.text_area_data;
      TextView areaData = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (areaData == null) {
        break missingId;
      }

      id = R.id.text_area_title;
      TextView areaTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (areaTitle == null) {
        break missingId;
      }

      id = R.id.text_area_unit;
      TextView areaUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (areaUnit == null) {
        break missingId;
      }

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

      id = R.id.text_time_data;
      TextView timeData = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeData == null) {
        break missingId;
      }

      id = R.id.text_time_title;
      TextView timeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeTitle == null) {
        break missingId;
      }

      id = R.id.text_time_unit;
      TextView timeUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeUnit == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means all twenty-two views were found.
      id = R.id.toolbar;
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView itself must be a ConstraintLayout, otherwise this cast throws ClassCastException
      // even though every child was found.
      return new ActivityDeviceCenterBinding((ConstraintLayout) rootView, barrier, addButton,
          buyButton, randomTryButton, sweepButton, imageInfoGuideline, infoIndicatorGuideline,
          sweepInfoTopGuideline, lastPageButtonLayout, sweepInfoLayout, pagerIndicator,
          devicesRecycler, areaData, areaTitle, areaUnit, batteryData, batteryTitle, batteryUnit,
          timeData, timeTitle, timeUnit, toolbar);
    }
    // getResourceName turns the numeric id into its full name of the form package:type/entry. For
    // example, if the add button is absent, id holds the button_add id and the name ends in
    // id/button_add. The local variable may share the label's name because labels and variables
    // live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is partly returned: the views found before the missing one are discarded along with
    // the local variables.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
