/*
 * Binds a ConstraintLayout root, a button, an image and two text views from one inflated layout as
 * final fields. The only inflate form takes a parent and an attach flag and passes the new root to
 * bind; bind can also be used directly on a root inflated elsewhere. Lookups run in field order
 * and stop at the first absent id, which is reported by name in a NullPointerException.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class CheckDeviceStateBinding {
  private final ConstraintLayout rootView;

  public final Button buttonNext;

  public final ImageView imageCheckDeviceState;

  public final TextView textDeviceStateCheck;

  public final TextView textLedNotFlashing;

  private CheckDeviceStateBinding(ConstraintLayout rootView, Button buttonNext,
      ImageView imageCheckDeviceState, TextView textDeviceStateCheck, TextView textLedNotFlashing) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.imageCheckDeviceState = imageCheckDeviceState;
    this.textDeviceStateCheck = textDeviceStateCheck;
    this.textLedNotFlashing = textLedNotFlashing;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no parent-less overload, so callers pass null with attachToParent false to get a
   * detached root. Passing true with a null parent fails at addView.
   */
  public static CheckDeviceStateBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_add_new_device_subview_check_device_state,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CheckDeviceStateBinding bind(View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.button_next;
      // Each cast assumes the layout declares that id on a view of the named type. A mismatch
      // throws ClassCastException rather than the missing-view exception.
      Button buttonNext = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.image_check_device_state;
      ImageView imageCheckDeviceState = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageCheckDeviceState == null) {
        break missingId;
      }

      id = R.id.text_device_state_check;
      TextView textDeviceStateCheck = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDeviceStateCheck == null) {
        break missingId;
      }

      id = R.id.text_led_not_flashing;
      TextView textLedNotFlashing = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textLedNotFlashing == null) {
        break missingId;
      }

      return new CheckDeviceStateBinding((ConstraintLayout) rootView, buttonNext,
          imageCheckDeviceState, textDeviceStateCheck, textLedNotFlashing);
    }
    // This line is only reachable through a break, so id always holds the id whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
