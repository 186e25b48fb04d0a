/*
 * Binds the device status widget layout to its image and text children. inflate expands
 * R.layout.widget_device_status and passes the view to bind. bind requires both children and a
 * ConstraintLayout root before it builds the object.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class DeviceStatusBinding2 {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final TextView statusText;

  private DeviceStatusBinding2(@NonNull ConstraintLayout rootView, @NonNull ImageView statusImage,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.statusImage = statusImage;
    this.statusText = statusText;
  }

  @NonNull
  public static DeviceStatusBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The widget is inflated unattached and added by hand, so bind always receives the widget root
    // rather than the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_device_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceStatusBinding2 bind(@NonNull View rootView) {
    // Looks up each required child in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.image_status;
      // findChildViewById searches only below rootView, so the root itself is never matched even
      // if it carries this ID.
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new DeviceStatusBinding2((ConstraintLayout) rootView, statusImage, statusText);
    }
    // Reached only through a break: if image_status is missing, id still equals R.id.image_status
    // and text_status is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
