/*
 * Binds the layout fragment_add_new_device_subview_bind_fail, exposing a button, a Guideline, an
 * image and two text views under a ConstraintLayout root. inflate leaves attaching to an explicit
 * addView and hands the root to bind. bind resolves five ids in a set order and builds the binding
 * only if all of them are present.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the layout file 'fragment_add_new_device_subview_bind_fail.xml'.
 */
public final class FragmentAddNewDeviceSubviewBindFailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button nextButton;

  /**
   * Looked up by id like any other child, so the layout must give this Guideline the id guide_line
   * or bind throws.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView bindFailImage;

  @NonNull
  public final TextView bindFailText;

  @NonNull
  public final TextView failReasonText;

  private FragmentAddNewDeviceSubviewBindFailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button nextButton, @NonNull Guideline guideline, @NonNull ImageView bindFailImage,
      @NonNull TextView bindFailText, @NonNull TextView failReasonText) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.guideline = guideline;
    this.bindFailImage = bindFailImage;
    this.bindFailText = bindFailText;
    this.failReasonText = failReasonText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddNewDeviceSubviewBindFailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes the root's layout params here; the view is attached
    // separately below when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_add_new_device_subview_bind_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddNewDeviceSubviewBindFailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Each failed lookup leaves id at its own value. For example, a layout lacking image_bind_fail
    // ends the block after nextButton and guideline succeed, and the message names
    // id/image_bind_fail.
    missingId: {
      id = R.id.button_next;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.guide_line;
      // The generic lookup's result is cast to Guideline on assignment, so a view of another type
      // under guide_line throws ClassCastException rather than yielding null.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.image_bind_fail;
      ImageView bindFailImage = ViewBindings.findChildViewById(rootView, id);
      if (bindFailImage == null) {
        break missingId;
      }

      id = R.id.text_bind_fail;
      TextView bindFailText = ViewBindings.findChildViewById(rootView, id);
      if (bindFailText == null) {
        break missingId;
      }

      id = R.id.text_fail_reason;
      TextView failReasonText = ViewBindings.findChildViewById(rootView, id);
      if (failReasonText == null) {
        break missingId;
      }

      return new FragmentAddNewDeviceSubviewBindFailBinding((ConstraintLayout) rootView, nextButton,
          guideline, bindFailImage, bindFailText, failReasonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
