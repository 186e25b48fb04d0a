/*
 * Wraps the kids-mode screen layout and exposes its six child views as public final fields beside
 * a private root. Both inflate overloads end in bind. bind finds each view by id in a fixed order
 * and builds the object only when every lookup succeeds. A caller therefore gets either a fully
 * filled binding or an exception naming the first absent id.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the layout file 'activity_kids_mode.xml'.
 */
public final class ActivityKidsModeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView descImage;

  @NonNull
  public final Switch kidsModeSwitch;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView kidsModeText;

  @NonNull
  public final CenterToolbar toolbar;

  @NonNull
  public final View divider;

  /**
   * Private and called only from bind after all six lookups returned non-null, so no field here is
   * ever null.
   */
  private ActivityKidsModeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView descImage,
      @NonNull Switch kidsModeSwitch, @NonNull TextView descText, @NonNull TextView kidsModeText,
      @NonNull CenterToolbar toolbar, @NonNull View divider) {
    this.rootView = rootView;
    this.descImage = descImage;
    this.kidsModeSwitch = kidsModeSwitch;
    this.descText = descText;
    this.kidsModeText = kidsModeText;
    this.toolbar = toolbar;
    this.divider = divider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKidsModeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKidsModeBinding inflate(@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind always receives the layout's own root rather than the
    // parent. Attaching is done by the addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_kids_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKidsModeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out with id still holding the id that failed. For example, if text_desc
    // is the first missing view, the message ends in id/text_desc.
    missingId: {
      id = R.id.image_desc;
      ImageView descImage = ViewBindings.findChildViewById(rootView, id);
      if (descImage == null) {
        break missingId;
      }

      id = R.id.switch_kids_mode;
      Switch kidsModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (kidsModeSwitch == null) {
        break missingId;
      }

      id = R.id.text_desc;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.text_kids_mode;
      TextView kidsModeText = ViewBindings.findChildViewById(rootView, id);
      if (kidsModeText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout, even after every lookup
      // succeeded.
      return new ActivityKidsModeBinding((ConstraintLayout) rootView, descImage, kidsModeSwitch,
          descText, kidsModeText, toolbar, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
