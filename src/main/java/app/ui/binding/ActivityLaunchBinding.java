/*
 * Wraps the launch screen layout, giving four child views (three images and one text) as public
 * final fields, with the root behind getRoot. The single-argument inflate delegates to the
 * three-argument one, which inflates unattached and then calls bind. bind resolves the ids in
 * order and either constructs the binding or throws naming the first id it could not find.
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

/**
 * Holds the views of the layout file 'activity_launch.xml'.
 */
public final class ActivityLaunchBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ImageView sloganImage;

  @NonNull
  public final TextView copyrightText;

  private ActivityLaunchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull ImageView logoImage,
      @NonNull ImageView sloganImage, @NonNull TextView copyrightText) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.logoImage = logoImage;
    this.sloganImage = sloganImage;
    this.copyrightText = copyrightText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent: no container-derived layout params and no
    // attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the returned view the layout root even when a parent
    // is given. The parent then only supplies layout params, until addView attaches the root on
    // request.
    View root = inflater.inflate(R.layout.activity_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLaunchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups run in field order. If image_background and image_logo exist but image_slogan does
    // not, the block exits with id equal to R.id.image_slogan, and text_copyright is never
    // searched.
    missingId: {
      id = R.id.image_background;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.image_logo;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.image_slogan;
      ImageView sloganImage = ViewBindings.findChildViewById(rootView, id);
      if (sloganImage == null) {
        break missingId;
      }

      id = R.id.text_copyright;
      TextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      return new ActivityLaunchBinding((ConstraintLayout) rootView, backgroundImage, logoImage,
          sloganImage, copyrightText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
