/*
 * Wraps widget_vacuum_mop_mode: a Barrier, an ImageView, an inner ConstraintLayout and five
 * TextViews, all held as final public fields. inflate creates the tree under an optional parent
 * and hands its root to bind. bind finds the eight children in a fixed order and constructs the
 * binding only when every one is present. The root ConstraintLayout is stored privately, and
 * callers reach the children through the public fields.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class WidgetVacuumMopModeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier is a ConstraintLayout helper, yet it has an ID in the layout and is required like any
   * visible view: if it is absent, bind throws.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView imageMopMode;

  /**
   * A second ConstraintLayout nested under the root, distinct from the private rootView.
   */
  @NonNull
  public final ConstraintLayout layoutModeSet;

  @NonNull
  public final TextView textFast;

  @NonNull
  public final TextView textMax;

  @NonNull
  public final TextView textNone;

  @NonNull
  public final TextView textNormal;

  @NonNull
  public final TextView textSlow;

  private WidgetVacuumMopModeBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull ImageView imageMopMode, @NonNull ConstraintLayout layoutModeSet,
      @NonNull TextView textFast, @NonNull TextView textMax, @NonNull TextView textNone,
      @NonNull TextView textNormal, @NonNull TextView textSlow) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.imageMopMode = imageMopMode;
    this.layoutModeSet = layoutModeSet;
    this.textFast = textFast;
    this.textMax = textMax;
    this.textNone = textNone;
    this.textNormal = textNormal;
    this.textSlow = textSlow;
  }

  @NonNull
  public static WidgetVacuumMopModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout parameters here; when attachToParent is true it must be non-null,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.widget_vacuum_mop_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetVacuumMopModeBinding bind(@NonNull View rootView) {
    int id;
    // Checks run barrier, image_mop_mode, layout_mode_set, then the five text IDs; for example, if
    // text_max is missing, four lookups succeed, id is R.id.text_max at the break, and text_none,
    // text_normal and text_slow are never looked up.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.image_mop_mode;
      ImageView imageMopMode = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageMopMode == null) {
        break missingId;
      }

      id = R.id.layout_mode_set;
      ConstraintLayout layoutModeSet = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutModeSet == null) {
        break missingId;
      }

      id = R.id.text_fast;
      TextView textFast = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textFast == null) {
        break missingId;
      }

      id = R.id.text_max;
      TextView textMax = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textMax == null) {
        break missingId;
      }

      id = R.id.text_none;
      TextView textNone = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNone == null) {
        break missingId;
      }

      id = R.id.text_normal;
      TextView textNormal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNormal == null) {
        break missingId;
      }

      id = R.id.text_slow;
      TextView textSlow = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSlow == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout root; the child casts above likewise throw
      // ClassCastException if an ID belongs to a view of another type.
      return new WidgetVacuumMopModeBinding((ConstraintLayout) rootView, barrier, imageMopMode,
          layoutModeSet, textFast, textMax, textNone, textNormal, textSlow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
