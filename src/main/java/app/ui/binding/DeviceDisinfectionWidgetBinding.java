/*
 * Inflates widget_device_disinfection and binds its status image and status text to typed fields
 * under a ConstraintLayout root. inflate hands the new view to bind, which checks the image first
 * and then the text, and throws a NullPointerException naming the first id it cannot find. Only
 * the three-argument inflate exists, so callers must always give a parent argument and an attach
 * flag.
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

public final class DeviceDisinfectionWidgetBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageStatus;

  @NonNull
  public final TextView textStatus;

  private DeviceDisinfectionWidgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageStatus, @NonNull TextView textStatus) {
    this.rootView = rootView;
    this.imageStatus = imageStatus;
    this.textStatus = textStatus;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDisinfectionWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is then called on it.
    // With false, parent only supplies layout params.
    View root = inflater.inflate(R.layout.widget_device_disinfection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDisinfectionWidgetBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.image_status_sumec;
      ImageView imageStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageStatus == null) {
        break missingId;
      }

      // Reached only after the image was found. If both views are missing, the message names
      // image_status_sumec, not text_status_sumec.
      id = R.id.text_status_sumec;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      return new DeviceDisinfectionWidgetBinding((ConstraintLayout) rootView, imageStatus,
          textStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
