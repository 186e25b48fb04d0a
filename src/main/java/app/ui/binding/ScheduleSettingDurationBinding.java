/*
 * Collects fifteen views from an inflated layout: five sets of a ConstraintLayout, a TextView and
 * an ImageView. The sets share five id suffixes: half an hour, an hour, an hour and a half, two
 * hours and unlimited. Fields are grouped by kind (images, then layouts, then texts), and bind
 * looks them up in that same order. inflate creates the layout under an optional parent and passes
 * its root to bind, which returns a holder only if all fifteen ids are found and otherwise throws,
 * naming the first one that was not.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class ScheduleSettingDurationBinding {
  /**
   * The root as passed to bind, cast to ConstraintLayout and returned by getRoot.
   */
  private final ConstraintLayout rootView;

  /**
   * Within each group the fields run in alphabetical order of their id names, so the three views
   * for one duration sit at the same position in every group. For example, an_hour is first among
   * the images, the layouts and the texts.
   */
  public final ImageView imageSelectAnHour;

  public final ImageView imageSelectAnHourAndAHalf;

  public final ImageView imageSelectHalfAnHour;

  public final ImageView imageSelectTwoHours;

  public final ImageView imageSelectUnlimited;

  public final ConstraintLayout layoutDurationAnHour;

  public final ConstraintLayout layoutDurationAnHourAndAHalf;

  public final ConstraintLayout layoutDurationHalfAnHour;

  public final ConstraintLayout layoutDurationTwoHours;

  public final ConstraintLayout layoutDurationUnlimited;

  public final TextView textDurationAnHour;

  public final TextView textDurationAnHourAndAHalf;

  public final TextView textDurationHalfAnHour;

  public final TextView textDurationTwoHours;

  public final TextView textDurationUnlimited;

  /**
   * Takes sixteen arguments: the root, then the fifteen views in field order. Five arguments share
   * each view type, so a swapped pair would compile and silently bind one duration's view to
   * another duration's field.
   */
  private ScheduleSettingDurationBinding(ConstraintLayout rootView, ImageView imageSelectAnHour,
      ImageView imageSelectAnHourAndAHalf, ImageView imageSelectHalfAnHour,
      ImageView imageSelectTwoHours, ImageView imageSelectUnlimited,
      ConstraintLayout layoutDurationAnHour, ConstraintLayout layoutDurationAnHourAndAHalf,
      ConstraintLayout layoutDurationHalfAnHour, ConstraintLayout layoutDurationTwoHours,
      ConstraintLayout layoutDurationUnlimited, TextView textDurationAnHour,
      TextView textDurationAnHourAndAHalf, TextView textDurationHalfAnHour,
      TextView textDurationTwoHours, TextView textDurationUnlimited) {
    this.rootView = rootView;
    this.imageSelectAnHour = imageSelectAnHour;
    this.imageSelectAnHourAndAHalf = imageSelectAnHourAndAHalf;
    this.imageSelectHalfAnHour = imageSelectHalfAnHour;
    this.imageSelectTwoHours = imageSelectTwoHours;
    this.imageSelectUnlimited = imageSelectUnlimited;
    this.layoutDurationAnHour = layoutDurationAnHour;
    this.layoutDurationAnHourAndAHalf = layoutDurationAnHourAndAHalf;
    this.layoutDurationHalfAnHour = layoutDurationHalfAnHour;
    this.layoutDurationTwoHours = layoutDurationTwoHours;
    this.layoutDurationUnlimited = layoutDurationUnlimited;
    this.textDurationAnHour = textDurationAnHour;
    this.textDurationAnHourAndAHalf = textDurationAnHourAndAHalf;
    this.textDurationHalfAnHour = textDurationHalfAnHour;
    this.textDurationTwoHours = textDurationTwoHours;
    this.textDurationUnlimited = textDurationUnlimited;
  }

  /**
   * Returns the root handed to bind, not any of the five inner ConstraintLayouts.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no parent-less overload; pass null and false to get a detached root. With
   * attachToParent true, the parent must be non-null, because addView is called on it after
   * inflating with attachToRoot false.
   */
  public static ScheduleSettingDurationBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_schedule_setting_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Performs fifteen lookups in field order. A null at any step stops the walk, so only the first
   * absent id is reported and the ids after it are not checked.
   */
  public static ScheduleSettingDurationBinding bind(View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.image_select_an_hour;
      ImageView imageSelectAnHour = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageSelectAnHour == null) {
        break missingId;
      }

      id = R.id.image_select_an_hour_and_a_half;
      // For example, if half_an_hour views are the first absent ones, the walk passes
      // image_select_an_hour and this lookup, then breaks at image_select_half_an_hour with id
      // still holding that value.
      ImageView imageSelectAnHourAndAHalf = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageSelectAnHourAndAHalf == null) {
        break missingId;
      }

      id = R.id.image_select_half_an_hour;
      ImageView imageSelectHalfAnHour = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageSelectHalfAnHour == null) {
        break missingId;
      }

      id = R.id.image_select_two_hours;
      ImageView imageSelectTwoHours = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageSelectTwoHours == null) {
        break missingId;
      }

      id = R.id.image_select_unlimited;
      ImageView imageSelectUnlimited = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageSelectUnlimited == null) {
        break missingId;
      }

      id = R.id.layout_duration_an_hour;
      // Layouts are looked up like any other view. The cast requires each to be a ConstraintLayout
      // in the layout, or ClassCastException is thrown instead of the missing-view error.
      ConstraintLayout layoutDurationAnHour = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutDurationAnHour == null) {
        break missingId;
      }

      id = R.id.layout_duration_an_hour_and_a_half;
      ConstraintLayout layoutDurationAnHourAndAHalf = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutDurationAnHourAndAHalf == null) {
        break missingId;
      }

      id = R.id.layout_duration_half_an_hour;
      ConstraintLayout layoutDurationHalfAnHour = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutDurationHalfAnHour == null) {
        break missingId;
      }

      id = R.id.layout_duration_two_hours;
      ConstraintLayout layoutDurationTwoHours = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutDurationTwoHours == null) {
        break missingId;
      }

      id = R.id.layout_duration_unlimited;
      ConstraintLayout layoutDurationUnlimited = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutDurationUnlimited == null) {
        break missingId;
      }

      id = R.id.text_duration_an_hour;
      TextView textDurationAnHour = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDurationAnHour == null) {
        break missingId;
      }

      id = R.id.text_duration_an_hour_and_a_half;
      TextView textDurationAnHourAndAHalf = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDurationAnHourAndAHalf == null) {
        break missingId;
      }

      id = R.id.text_duration_half_an_hour;
      TextView textDurationHalfAnHour = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDurationHalfAnHour == null) {
        break missingId;
      }

      id = R.id.text_duration_two_hours;
      TextView textDurationTwoHours = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDurationTwoHours == null) {
        break missingId;
      }

      id = R.id.text_duration_unlimited;
      TextView textDurationUnlimited = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDurationUnlimited == null) {
        break missingId;
      }

      // Reached only after all fifteen checks passed, so no field of the new holder is null.
      return new ScheduleSettingDurationBinding((ConstraintLayout) rootView, imageSelectAnHour,
          imageSelectAnHourAndAHalf, imageSelectHalfAnHour, imageSelectTwoHours,
          imageSelectUnlimited, layoutDurationAnHour, layoutDurationAnHourAndAHalf,
          layoutDurationHalfAnHour, layoutDurationTwoHours, layoutDurationUnlimited,
          textDurationAnHour, textDurationAnHourAndAHalf, textDurationHalfAnHour,
          textDurationTwoHours, textDurationUnlimited);
    }
    // Every path here comes from a break, so id is the first id in field order whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
