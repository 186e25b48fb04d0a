/*
 * Gives typed access to the 42 child views of the schedule setting form. They are a delete button,
 * a scroll view, two switches, and sets of layouts, arrows, data texts, warnings, titles and
 * dividers grouped by date, duration, region, repeat, smart-sweep and start-time names. inflate
 * expands R.layout.fragment_schedule_setting and passes the result to bind. bind resolves every
 * child in alphabetical order of ID name and only then calls the private constructor. Any missing
 * child ends binding with a NullPointerException naming the first absent ID, so a partly bound
 * object never exists.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind through the private constructor, so all 42 public fields are
 * non-null and fixed to the views of one inflated layout.
 */
public final class ScheduleSettingBinding {
  /**
   * The inflated layout itself, cast to ConstraintLayout in bind and exposed through getRoot
   * rather than as a public field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.button_delete, the first ID checked, so if it is among several missing
   * children, it is the one reported.
   */
  @NonNull
  public final Button buttonDelete;

  /**
   * The six arrow images come from IDs prefixed image_arrow_ and are looked up in the order date,
   * duration, region_selected, repeat, smart_sweep_selected, start_time.
   */
  @NonNull
  public final ImageView arrowDate;

  @NonNull
  public final ImageView arrowDuration;

  @NonNull
  public final ImageView arrowRegionSelected;

  @NonNull
  public final ImageView arrowRepeat;

  @NonNull
  public final ImageView arrowSmartSweepSelected;

  @NonNull
  public final ImageView arrowStartTime;

  /**
   * These eight ConstraintLayout children share the root's type, but findChildViewById searches
   * only below rootView, so none of these lookups can return the root itself.
   */
  @NonNull
  public final ConstraintLayout layoutDate;

  @NonNull
  public final ConstraintLayout layoutDuration;

  @NonNull
  public final ConstraintLayout layoutRegionSelected;

  @NonNull
  public final ConstraintLayout layoutRegionSwitch;

  @NonNull
  public final ConstraintLayout layoutRepeat;

  @NonNull
  public final ConstraintLayout layoutSmartSweepSelected;

  @NonNull
  public final ConstraintLayout layoutSmartSweepSwitch;

  /**
   * Bound to R.id.layout_time, while the matching arrow, data, title and divider fields use
   * start_time IDs.
   */
  @NonNull
  public final ConstraintLayout layoutTime;

  /**
   * The generic lookup casts to NestedScrollView, so a view of an unrelated class under
   * R.id.scroll_view would throw ClassCastException rather than return null.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Typed as the framework Switch, so the views under switch_region and switch_smart_sweep must be
   * Switch or a subclass for the cast to pass.
   */
  @NonNull
  public final Switch switchRegion;

  @NonNull
  public final Switch switchSmartSweep;

  /**
   * The six data texts use text_data_ IDs and are checked before the warnings and titles, because
   * text_data sorts first among the text_ names.
   */
  @NonNull
  public final TextView textDataDate;

  @NonNull
  public final TextView textDataDuration;

  @NonNull
  public final TextView textDataRegionSelected;

  @NonNull
  public final TextView textDataRepeat;

  @NonNull
  public final TextView textDataSmartSweepSelected;

  @NonNull
  public final TextView textDataStartTime;

  /**
   * Looked up between the data texts and the titles, since text_region_warning and
   * text_smart_sweep_warning sort there by name.
   */
  @NonNull
  public final TextView textRegionWarning;

  @NonNull
  public final TextView textSmartSweepWarning;

  /**
   * The eight title texts are looked up in the order date, duration, region_selected,
   * region_switch, repeat, smart_sweep_selected, smart_switch_switch, start_time.
   */
  @NonNull
  public final TextView textTitleDate;

  @NonNull
  public final TextView textTitleDuration;

  @NonNull
  public final TextView textTitleRegionSelected;

  @NonNull
  public final TextView textTitleRegionSwitch;

  @NonNull
  public final TextView textTitleRepeat;

  @NonNull
  public final TextView textTitleSmartSweepSelected;

  /**
   * Bound to R.id.text_title_smart_switch_switch exactly as spelled; the name must match the
   * layout's ID.
   */
  @NonNull
  public final TextView textTitleSmartSwitchSwitch;

  @NonNull
  public final TextView textTitleStartTime;

  /**
   * Dividers are typed as plain View, so any view class under a view_divider_ ID passes the cast;
   * only absence makes binding fail.
   */
  @NonNull
  public final View viewDividerDate;

  @NonNull
  public final View viewDividerDuration;

  @NonNull
  public final View viewDividerRegionSelected;

  @NonNull
  public final View viewDividerRegionSwitch;

  @NonNull
  public final View viewDividerRepeat;

  @NonNull
  public final View viewDividerSmartSweepSelected;

  @NonNull
  public final View viewDividerSmartSweepSwitch;

  @NonNull
  public final View viewDividerStartTime;

  /**
   * Parameters follow the field order and the lookup order in bind. Many share a type, so two
   * swapped arguments of the same type still compile; a new view must go at the matching position
   * in both lists.
   */
  private ScheduleSettingBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonDelete,
      @NonNull ImageView arrowDate, @NonNull ImageView arrowDuration,
      @NonNull ImageView arrowRegionSelected, @NonNull ImageView arrowRepeat,
      @NonNull ImageView arrowSmartSweepSelected, @NonNull ImageView arrowStartTime,
      @NonNull ConstraintLayout layoutDate, @NonNull ConstraintLayout layoutDuration,
      @NonNull ConstraintLayout layoutRegionSelected, @NonNull ConstraintLayout layoutRegionSwitch,
      @NonNull ConstraintLayout layoutRepeat, @NonNull ConstraintLayout layoutSmartSweepSelected,
      @NonNull ConstraintLayout layoutSmartSweepSwitch, @NonNull ConstraintLayout layoutTime,
      @NonNull NestedScrollView scrollView, @NonNull Switch switchRegion,
      @NonNull Switch switchSmartSweep, @NonNull TextView textDataDate,
      @NonNull TextView textDataDuration, @NonNull TextView textDataRegionSelected,
      @NonNull TextView textDataRepeat, @NonNull TextView textDataSmartSweepSelected,
      @NonNull TextView textDataStartTime, @NonNull TextView textRegionWarning,
      @NonNull TextView textSmartSweepWarning, @NonNull TextView textTitleDate,
      @NonNull TextView textTitleDuration, @NonNull TextView textTitleRegionSelected,
      @NonNull TextView textTitleRegionSwitch, @NonNull TextView textTitleRepeat,
      @NonNull TextView textTitleSmartSweepSelected, @NonNull TextView textTitleSmartSwitchSwitch,
      @NonNull TextView textTitleStartTime, @NonNull View viewDividerDate,
      @NonNull View viewDividerDuration, @NonNull View viewDividerRegionSelected,
      @NonNull View viewDividerRegionSwitch, @NonNull View viewDividerRepeat,
      @NonNull View viewDividerSmartSweepSelected, @NonNull View viewDividerSmartSweepSwitch,
      @NonNull View viewDividerStartTime) {
    // Plain assignment with no checks; non-null values are guaranteed only because bind, the sole
    // caller, tests each one first.
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.arrowDate = arrowDate;
    this.arrowDuration = arrowDuration;
    this.arrowRegionSelected = arrowRegionSelected;
    this.arrowRepeat = arrowRepeat;
    this.arrowSmartSweepSelected = arrowSmartSweepSelected;
    this.arrowStartTime = arrowStartTime;
    this.layoutDate = layoutDate;
    this.layoutDuration = layoutDuration;
    this.layoutRegionSelected = layoutRegionSelected;
    this.layoutRegionSwitch = layoutRegionSwitch;
    this.layoutRepeat = layoutRepeat;
    this.layoutSmartSweepSelected = layoutSmartSweepSelected;
    this.layoutSmartSweepSwitch = layoutSmartSweepSwitch;
    this.layoutTime = layoutTime;
    this.scrollView = scrollView;
    this.switchRegion = switchRegion;
    this.switchSmartSweep = switchSmartSweep;
    this.textDataDate = textDataDate;
    this.textDataDuration = textDataDuration;
    this.textDataRegionSelected = textDataRegionSelected;
    this.textDataRepeat = textDataRepeat;
    this.textDataSmartSweepSelected = textDataSmartSweepSelected;
    this.textDataStartTime = textDataStartTime;
    this.textRegionWarning = textRegionWarning;
    this.textSmartSweepWarning = textSmartSweepWarning;
    this.textTitleDate = textTitleDate;
    this.textTitleDuration = textTitleDuration;
    this.textTitleRegionSelected = textTitleRegionSelected;
    this.textTitleRegionSwitch = textTitleRegionSwitch;
    this.textTitleRepeat = textTitleRepeat;
    this.textTitleSmartSweepSelected = textTitleSmartSweepSelected;
    this.textTitleSmartSwitchSwitch = textTitleSmartSwitchSwitch;
    this.textTitleStartTime = textTitleStartTime;
    this.viewDividerDate = viewDividerDate;
    this.viewDividerDuration = viewDividerDuration;
    this.viewDividerRegionSelected = viewDividerRegionSelected;
    this.viewDividerRegionSwitch = viewDividerRegionSwitch;
    this.viewDividerRepeat = viewDividerRepeat;
    this.viewDividerSmartSweepSelected = viewDividerSmartSweepSelected;
    this.viewDividerSmartSweepSwitch = viewDividerSmartSweepSwitch;
    this.viewDividerStartTime = viewDividerStartTime;
  }

  /**
   * Returns the same ConstraintLayout passed to the constructor, whether or not it was attached to
   * a parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the form's own root, which bind needs; parent
    // still supplies layout params, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_schedule_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleSettingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.button_delete;
      // id is assigned before each search, so at a break it already names the child that was just
      // tried, and every later child is skipped.
      Button buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.image_arrow_date;
      ImageView arrowDate = ViewBindings.findChildViewById(rootView, id);
      if (arrowDate == null) {
        break missingId;
      }

      id = R.id.image_arrow_duration;
      ImageView arrowDuration = ViewBindings.findChildViewById(rootView, id);
      if (arrowDuration == null) {
        break missingId;
      }

      id = R.id.image_arrow_region_selected;
      ImageView arrowRegionSelected = ViewBindings.findChildViewById(rootView, id);
      if (arrowRegionSelected == null) {
        break missingId;
      }

      id = R.id.image_arrow_repeat;
      ImageView arrowRepeat = ViewBindings.findChildViewById(rootView, id);
      if (arrowRepeat == null) {
        break missingId;
      }

      id = R.id.image_arrow_smart_sweep_selected;
      ImageView arrowSmartSweepSelected = ViewBindings.findChildViewById(rootView, id);
      if (arrowSmartSweepSelected == null) {
        break missingId;
      }

      id = R.id.image_arrow_start_time;
      ImageView arrowStartTime = ViewBindings.findChildViewById(rootView, id);
      if (arrowStartTime == null) {
        break missingId;
      }

      // If layout_date and view_divider_date are both missing, the break here fires first with id
      // equal to R.id.layout_date, and only that ID appears in the message.
      id = R.id.layout_date;
      ConstraintLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layout_duration;
      ConstraintLayout layoutDuration = ViewBindings.findChildViewById(rootView, id);
      if (layoutDuration == null) {
        break missingId;
      }

      id = R.id.layout_region_selected;
      ConstraintLayout layoutRegionSelected = ViewBindings.findChildViewById(rootView, id);
      if (layoutRegionSelected == null) {
        break missingId;
      }

      id = R.id.layout_region_switch;
      ConstraintLayout layoutRegionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutRegionSwitch == null) {
        break missingId;
      }

      id = R.id.layout_repeat;
      ConstraintLayout layoutRepeat = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepeat == null) {
        break missingId;
      }

      id = R.id.layout_smart_sweep_selected;
      ConstraintLayout layoutSmartSweepSelected = ViewBindings.findChildViewById(rootView, id);
      if (layoutSmartSweepSelected == null) {
        break missingId;
      }

      id = R.id.layout_smart_sweep_switch;
      ConstraintLayout layoutSmartSweepSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSmartSweepSwitch == null) {
        break missingId;
      }

      id = R.id.layout_time;
      ConstraintLayout layoutTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutTime == null) {
        break missingId;
      }

      // scroll_view is the sixteenth lookup; a layout that lacks only the scroll view fails here
      // after fifteen successful lookups.
      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // switch_region sorts before switch_smart_sweep, so a layout missing both switches reports
      // the region switch.
      id = R.id.switch_region;
      Switch switchRegion = ViewBindings.findChildViewById(rootView, id);
      if (switchRegion == null) {
        break missingId;
      }

      id = R.id.switch_smart_sweep;
      Switch switchSmartSweep = ViewBindings.findChildViewById(rootView, id);
      if (switchSmartSweep == null) {
        break missingId;
      }

      id = R.id.text_data_date;
      TextView textDataDate = ViewBindings.findChildViewById(rootView, id);
      if (textDataDate == null) {
        break missingId;
      }

      id = R.id.text_data_duration;
      TextView textDataDuration = ViewBindings.findChildViewById(rootView, id);
      if (textDataDuration == null) {
        break missingId;
      }

      id = R.id.text_data_region_selected;
      TextView textDataRegionSelected = ViewBindings.findChildViewById(rootView, id);
      if (textDataRegionSelected == null) {
        break missingId;
      }

      id = R.id.text_data_repeat;
      TextView textDataRepeat = ViewBindings.findChildViewById(rootView, id);
      if (textDataRepeat == null) {
        break missingId;
      }

      id = R.id.text_data_smart_sweep_selected;
      TextView textDataSmartSweepSelected = ViewBindings.findChildViewById(rootView, id);
      if (textDataSmartSweepSelected == null) {
        break missingId;
      }

      id = R.id.text_data_start_time;
      TextView textDataStartTime = ViewBindings.findChildViewById(rootView, id);
      if (textDataStartTime == null) {
        break missingId;
      }

      // A missing region warning is reported even when every title text below is present, since
      // the warning lookups run first.
      id = R.id.text_region_warning;
      TextView textRegionWarning = ViewBindings.findChildViewById(rootView, id);
      if (textRegionWarning == null) {
        break missingId;
      }

      id = R.id.text_smart_sweep_warning;
      TextView textSmartSweepWarning = ViewBindings.findChildViewById(rootView, id);
      if (textSmartSweepWarning == null) {
        break missingId;
      }

      id = R.id.text_title_date;
      TextView textTitleDate = ViewBindings.findChildViewById(rootView, id);
      if (textTitleDate == null) {
        break missingId;
      }

      id = R.id.text_title_duration;
      TextView textTitleDuration = ViewBindings.findChildViewById(rootView, id);
      if (textTitleDuration == null) {
        break missingId;
      }

      id = R.id.text_title_region_selected;
      TextView textTitleRegionSelected = ViewBindings.findChildViewById(rootView, id);
      if (textTitleRegionSelected == null) {
        break missingId;
      }

      id = R.id.text_title_region_switch;
      TextView textTitleRegionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (textTitleRegionSwitch == null) {
        break missingId;
      }

      id = R.id.text_title_repeat;
      TextView textTitleRepeat = ViewBindings.findChildViewById(rootView, id);
      if (textTitleRepeat == null) {
        break missingId;
      }

      id = R.id.text_title_smart_sweep_selected;
      TextView textTitleSmartSweepSelected = ViewBindings.findChildViewById(rootView, id);
      if (textTitleSmartSweepSelected == null) {
        break missingId;
      }

      // Any other spelling of this ID in the layout makes the lookup return null and ends binding
      // here.
      id = R.id.text_title_smart_switch_switch;
      TextView textTitleSmartSwitchSwitch = ViewBindings.findChildViewById(rootView, id);
      if (textTitleSmartSwitchSwitch == null) {
        break missingId;
      }

      id = R.id.text_title_start_time;
      TextView textTitleStartTime = ViewBindings.findChildViewById(rootView, id);
      if (textTitleStartTime == null) {
        break missingId;
      }

      // Divider lookups run last, so a failure here means all 34 earlier children were found.
      id = R.id.view_divider_date;
      View viewDividerDate = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerDate == null) {
        break missingId;
      }

      id = R.id.view_divider_duration;
      View viewDividerDuration = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerDuration == null) {
        break missingId;
      }

      id = R.id.view_divider_region_selected;
      View viewDividerRegionSelected = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerRegionSelected == null) {
        break missingId;
      }

      id = R.id.view_divider_region_switch;
      View viewDividerRegionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerRegionSwitch == null) {
        break missingId;
      }

      id = R.id.view_divider_repeat;
      View viewDividerRepeat = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerRepeat == null) {
        break missingId;
      }

      id = R.id.view_divider_smart_sweep_selected;
      View viewDividerSmartSweepSelected = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerSmartSweepSelected == null) {
        break missingId;
      }

      id = R.id.view_divider_smart_sweep_switch;
      View viewDividerSmartSweepSwitch = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerSmartSweepSwitch == null) {
        break missingId;
      }

      // The 42nd and final lookup; passing it means every required child exists and the
      // constructor can run.
      id = R.id.view_divider_start_time;
      View viewDividerStartTime = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerStartTime == null) {
        break missingId;
      }

      // The root cast happens only after every child is found, so a root that is not a
      // ConstraintLayout fails with ClassCastException, not with the missing-view message.
      return new ScheduleSettingBinding((ConstraintLayout) rootView, buttonDelete, arrowDate,
          arrowDuration, arrowRegionSelected, arrowRepeat, arrowSmartSweepSelected,
          arrowStartTime, layoutDate, layoutDuration, layoutRegionSelected, layoutRegionSwitch,
          layoutRepeat, layoutSmartSweepSelected, layoutSmartSweepSwitch, layoutTime, scrollView,
          switchRegion, switchSmartSweep, textDataDate, textDataDuration, textDataRegionSelected,
          textDataRepeat, textDataSmartSweepSelected, textDataStartTime, textRegionWarning,
          textSmartSweepWarning, textTitleDate, textTitleDuration, textTitleRegionSelected,
          textTitleRegionSwitch, textTitleRepeat, textTitleSmartSweepSelected,
          textTitleSmartSwitchSwitch, textTitleStartTime, viewDividerDate, viewDividerDuration,
          viewDividerRegionSelected, viewDividerRegionSwitch, viewDividerRepeat,
          viewDividerSmartSweepSelected, viewDividerSmartSweepSwitch, viewDividerStartTime);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message shows a
    // readable resource reference instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus that name; for example, a missing delete button yields
    // the prefix followed by the full name of R.id.button_delete.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
