/*
 * Binds the four child views of the fragment_add_new_device_subview_open_bluetooth_and_gps layout
 * to final fields: a next button, a guideline, an image and a warning text. inflate creates the
 * hierarchy without attaching it, optionally adds it to the parent, then hands it to bind. bind
 * checks for each child in turn and throws with the first ID it cannot find.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

public final class BluetoothGpsBinding {
  private final ConstraintLayout rootView;

  public final Button nextButton;

  public final Guideline guideline;

  public final ImageView bluetoothGpsImage;

  public final TextView warningText;

  private BluetoothGpsBinding(ConstraintLayout rootView, Button nextButton, Guideline guideline,
      ImageView bluetoothGpsImage, TextView warningText) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.guideline = guideline;
    this.bluetoothGpsImage = bluetoothGpsImage;
    this.warningText = warningText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This class has only the three-argument inflate, so callers supply a parent; it may be null
   * when attachToParent is false.
   */
  public static BluetoothGpsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_add_new_device_subview_open_bluetooth_and_gps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BluetoothGpsBinding bind(View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.button_next;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // The Guideline is required like the visible children; a layout without guide_line makes
      // bind throw after button_next was found.
      id = R.id.guide_line;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.image_open_bluetooth_and_gps;
      ImageView bluetoothGpsImage = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothGpsImage == null) {
        break missingId;
      }

      id = R.id.text_warning;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // rootView must itself be a ConstraintLayout, or this cast fails.
      return new BluetoothGpsBinding((ConstraintLayout) rootView, nextButton, guideline,
          bluetoothGpsImage, warningText);
    }
    // id still names the lookup that returned null; getResourceName expands it to the full
    // package:type/name string used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
