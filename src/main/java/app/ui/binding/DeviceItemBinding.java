/*
 * Holds typed references to the three child views of a row whose root is a ConstraintLayout,
 * filled in by bind from a view that is already inflated. bind looks up the arrow icon, the device
 * icon and the name text in that order, and an instance exists only when all three were found.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class DeviceItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final ImageView deviceIcon;

  @NonNull
  public final TextView deviceNameText;

  private DeviceItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowIcon,
      @NonNull ImageView deviceIcon, @NonNull TextView deviceNameText) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.deviceIcon = deviceIcon;
    this.deviceNameText = deviceNameText;
  }

  /**
   * The root must be a ConstraintLayout; any other root type fails on the cast at construction
   * with ClassCastException, even when all three children were found.
   */
  @NonNull
  public static DeviceItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.image_arrow;
      ImageView arrowIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.image_device;
      ImageView deviceIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (deviceIcon == null) {
        break missingId;
      }

      id = R.id.text_device_name;
      TextView deviceNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceNameText == null) {
        break missingId;
      }

      return new DeviceItemBinding((ConstraintLayout) rootView, arrowIcon, deviceIcon,
          deviceNameText);
    }
    // Reached only through a break, so id holds the first id that had no match; later ids are
    // never checked, so with several missing views only the first is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
