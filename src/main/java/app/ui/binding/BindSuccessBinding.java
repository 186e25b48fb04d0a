/*
 * Wraps the views of the bind-success step in the add-device flow: a next button, a guideline, an
 * image and a text view. inflate creates the layout and hands its root to bind, which looks up
 * each view by id in a fixed order and fills the final fields through the private constructor.
 * Only the three-argument inflate exists here, so callers always supply a parent argument and an
 * attach flag.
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

public final class BindSuccessBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Guideline guideLine;

  @NonNull
  public final ImageView bindSuccessImage;

  @NonNull
  public final TextView bindSuccessText;

  /**
   * Private, so each instance is built by bind with all four views already checked non-null.
   */
  private BindSuccessBinding(@NonNull ConstraintLayout rootView, @NonNull Button nextButton,
      @NonNull Guideline guideLine, @NonNull ImageView bindSuccessImage,
      @NonNull TextView bindSuccessText) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.guideLine = guideLine;
    this.bindSuccessImage = bindSuccessImage;
    this.bindSuccessText = bindSuccessText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root rather than parent; attaching, if
    // asked, happens next through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_add_new_device_subview_bind_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindSuccessBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button_next;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.guide_line;
      // If a view with this id exists but is not a Guideline, the unchecked generic lookup fails
      // here with ClassCastException instead of taking the missing-id path.
      Guideline guideLine = ViewBindings.findChildViewById(rootView, id);
      if (guideLine == null) {
        break missingId;
      }

      id = R.id.image_bind_success;
      ImageView bindSuccessImage = ViewBindings.findChildViewById(rootView, id);
      if (bindSuccessImage == null) {
        break missingId;
      }

      id = R.id.text_bind_success;
      TextView bindSuccessText = ViewBindings.findChildViewById(rootView, id);
      if (bindSuccessText == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new BindSuccessBinding((ConstraintLayout) rootView, nextButton, guideLine,
          bindSuccessImage, bindSuccessText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
