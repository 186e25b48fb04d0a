/*
 * Gives typed access to the bind-tip step of the add-device flow: a next button, a device image
 * and a top guideline. inflate builds the layout from its resource and passes the root to bind.
 * bind finds the three views by id in order and returns a holder only when none is missing;
 * otherwise it throws, naming the first absent id.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

public final class BindTipBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final Guideline topGuideLine;

  private BindTipBinding(@NonNull ConstraintLayout rootView, @NonNull Button nextButton,
      @NonNull ImageView deviceImage, @NonNull Guideline topGuideLine) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.deviceImage = deviceImage;
    this.topGuideLine = topGuideLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind receives the layout root and not parent; a
    // non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_add_new_device_subview_bind_tip, parent, false);
    // parent must be non-null here, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindTipBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button_next;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.image_device;
      ImageView deviceImage = ViewBindings.findChildViewById(rootView, id);
      if (deviceImage == null) {
        break missingId;
      }

      id = R.id.top_guide_line;
      Guideline topGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (topGuideLine == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new BindTipBinding((ConstraintLayout) rootView, nextButton, deviceImage,
          topGuideLine);
    }
    // Example: with button_next and image_device found but top_guide_line absent, id still holds
    // top_guide_line's value, so the message names package:id/top_guide_line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
