/*
 * Binds the offline-settings layout. inflate builds the view tree without letting the inflater
 * attach it, adds it to the parent if asked, and calls bind, which resolves the image, text and
 * toolbar children by id into final fields. A missing child stops bind with a NullPointerException
 * naming that child's resource, and the root must be a ConstraintLayout for the final cast.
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

import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import androidx.viewbinding.ViewBindings;

public final class ActivitySettingOfflineBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView offlineImage;

  @NonNull
  public final TextView offlineText;

  @NonNull
  public final CenterToolbar toolbar;

  private ActivitySettingOfflineBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView offlineImage, @NonNull TextView offlineText,
      @NonNull CenterToolbar toolbar) {
    this.rootView = rootView;
    this.offlineImage = offlineImage;
    this.offlineText = offlineText;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_setting_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingOfflineBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, text, toolbar, and id always holds the one being tried. On a break it
    // names the first absent view, e.g. text_offline when the image exists but the text does not.
    missingId: {
      id = R.id.image_offline;
      ImageView offlineImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (offlineImage == null) {
        break missingId;
      }

      id = R.id.text_offline;
      TextView offlineText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (offlineText == null) {
        break missingId;
      }

      // The toolbar is resolved through the id tool_bar, which differs from the ids used for the
      // toolbar fields of the other bindings in this package.
      id = R.id.tool_bar;
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivitySettingOfflineBinding((ConstraintLayout) rootView, offlineImage,
          offlineText, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
