/*
 * Wraps an already inflated schedule item view and binds six of its children to typed fields: a
 * delete image, arrow and warning images, an on/off Switch, and start date and start time texts.
 * The root must be a ConstraintLayout. Only bind is offered, with no inflate and no getter for the
 * root, so callers inflate the item themselves and keep their own reference to its root view. bind
 * checks the six ids in order and throws a NullPointerException naming the first that is missing.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class ScheduleItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * An ImageView, not a Button. The view under button_delete must be an ImageView or a subclass,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageView buttonDelete;

  @NonNull
  public final ImageView imageArrow;

  @NonNull
  public final ImageView imageWarning;

  /**
   * Typed as the framework android.widget.Switch. A layout using a switch class that does not
   * extend it would pass the null check but fail the cast at the assignment in bind.
   */
  @NonNull
  public final Switch switchSchedule;

  @NonNull
  public final TextView textStartDate;

  @NonNull
  public final TextView textStartTime;

  private ScheduleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonDelete, @NonNull ImageView imageArrow,
      @NonNull ImageView imageWarning, @NonNull Switch switchSchedule,
      @NonNull TextView textStartDate, @NonNull TextView textStartTime) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.imageArrow = imageArrow;
    this.imageWarning = imageWarning;
    this.switchSchedule = switchSchedule;
    this.textStartDate = textStartDate;
    this.textStartTime = textStartTime;
  }

  @NonNull
  public static ScheduleItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.button_delete;
      ImageView buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.image_arrow;
      ImageView imageArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageArrow == null) {
        break missingId;
      }

      id = R.id.image_warning;
      ImageView imageWarning = ViewBindings.findChildViewById(rootView, id);
      if (imageWarning == null) {
        break missingId;
      }

      // Checked only after the three images were found. If the switch and both texts are missing,
      // the message names switch_schedule.
      id = R.id.switch_schedule;
      Switch switchSchedule = ViewBindings.findChildViewById(rootView, id);
      if (switchSchedule == null) {
        break missingId;
      }

      id = R.id.text_start_date;
      TextView textStartDate = ViewBindings.findChildViewById(rootView, id);
      if (textStartDate == null) {
        break missingId;
      }

      id = R.id.text_start_time;
      TextView textStartTime = ViewBindings.findChildViewById(rootView, id);
      if (textStartTime == null) {
        break missingId;
      }

      // The cast requires the item's root element to be a ConstraintLayout, since no other root
      // type fits the field.
      return new ScheduleItemBinding((ConstraintLayout) rootView, buttonDelete, imageArrow,
          imageWarning, switchSchedule, textStartDate, textStartTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
