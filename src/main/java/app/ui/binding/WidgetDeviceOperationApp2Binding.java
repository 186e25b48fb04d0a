/*
 * Binds the layout widget_device_operation_app2, exposing one button and two images under a
 * ConstraintLayout root. inflate inflates without attaching, adds the root to the parent if asked,
 * and calls bind. bind checks the three ids in order and throws, naming the first one that is
 * missing.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the layout file 'widget_device_operation_app2.xml'.
 */
public final class WidgetDeviceOperationApp2Binding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button sweepButton;

  @NonNull
  public final ImageView homeImage;

  @NonNull
  public final ImageView moreImage;

  /**
   * Only bind calls this, after all three lookups returned views.
   */
  private WidgetDeviceOperationApp2Binding(@NonNull ConstraintLayout rootView,
      @NonNull Button sweepButton, @NonNull ImageView homeImage, @NonNull ImageView moreImage) {
    this.rootView = rootView;
    this.sweepButton = sweepButton;
    this.homeImage = homeImage;
    this.moreImage = moreImage;
  }

  @NonNull
  public static WidgetDeviceOperationApp2Binding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the parent only provides layout params; a true attachToParent with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.widget_device_operation_app2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDeviceOperationApp2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // For example, a layout with button_sweep but no image_home exits here with id at
    // R.id.image_home, so image_more is not searched and the message names id/image_home.
    missingId: {
      id = R.id.button_sweep;
      Button sweepButton = ViewBindings.findChildViewById(rootView, id);
      if (sweepButton == null) {
        break missingId;
      }

      id = R.id.image_home;
      ImageView homeImage = ViewBindings.findChildViewById(rootView, id);
      if (homeImage == null) {
        break missingId;
      }

      id = R.id.image_more;
      ImageView moreImage = ViewBindings.findChildViewById(rootView, id);
      if (moreImage == null) {
        break missingId;
      }

      return new WidgetDeviceOperationApp2Binding((ConstraintLayout) rootView, sweepButton,
          homeImage, moreImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
