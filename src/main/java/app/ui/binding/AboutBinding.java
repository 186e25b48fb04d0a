/*
 * Holds typed references to the views of the about-screen layout: a logo image, three text views
 * and a toolbar. Both inflate overloads end in bind, and bind can also take a view inflated
 * elsewhere. bind resolves every required child by id and builds the holder only when all are
 * found; otherwise it throws, naming the first absent id. The root view must be a
 * ConstraintLayout, since bind casts it.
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

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class AboutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView logoIcon;

  @NonNull
  public final TextView copyRightText;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final TextView technicalSupportText;

  @NonNull
  public final CenterToolbar toolbar;

  /**
   * Private, so instances come only from bind, after each view has been found non-null.
   */
  private AboutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logoIcon,
      @NonNull TextView copyRightText, @NonNull TextView versionText,
      @NonNull TextView technicalSupportText, @NonNull CenterToolbar toolbar) {
    this.rootView = rootView;
    this.logoIcon = logoIcon;
    this.copyRightText = copyRightText;
    this.versionText = versionText;
    this.technicalSupportText = technicalSupportText;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false even when attaching, because inflate would then return parent
    // instead of the layout root that bind needs; parent is still passed so the root gets layout
    // params from it.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iv_logo;
      ImageView logoIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoIcon == null) {
        break missingId;
      }

      id = R.id.text_app_copy_right;
      TextView copyRightText = ViewBindings.findChildViewById(rootView, id);
      if (copyRightText == null) {
        break missingId;
      }

      id = R.id.text_app_version;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.text_technical_support;
      TextView technicalSupportText = ViewBindings.findChildViewById(rootView, id);
      if (technicalSupportText == null) {
        break missingId;
      }

      id = R.id.toolbar_about;
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a ConstraintLayout, even after all
      // five lookups have passed.
      return new AboutBinding((ConstraintLayout) rootView, logoIcon, copyRightText, versionText,
          technicalSupportText, toolbar);
    }
    // id holds the last value assigned before the break. For example, if iv_logo is found but
    // text_app_copy_right is not, the message names text_app_copy_right in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
