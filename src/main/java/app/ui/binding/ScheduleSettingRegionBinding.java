/*
 * Exposes a background image, a MapView and a warning text from an inflated layout whose root is a
 * ConstraintLayout. The parent-taking inflate builds the layout and routes its root through bind.
 * bind checks the three ids in order and either builds the holder or throws, naming the first
 * absent id.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.map_view.MapView;
import androidx.viewbinding.ViewBindings;

public final class ScheduleSettingRegionBinding {
  private final ConstraintLayout rootView;

  public final ImageView imageMapBackground;

  public final MapView mapView;

  public final TextView textWarning;

  private ScheduleSettingRegionBinding(ConstraintLayout rootView, ImageView imageMapBackground,
      MapView mapView, TextView textWarning) {
    this.rootView = rootView;
    this.imageMapBackground = imageMapBackground;
    this.mapView = mapView;
    this.textWarning = textWarning;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ScheduleSettingRegionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached even when a parent is given, so the parent only supplies layout params.
    // addView below runs when attachToParent is true, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_schedule_setting_region, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScheduleSettingRegionBinding bind(View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.image_map_background;
      ImageView imageMapBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageMapBackground == null) {
        break missingId;
      }

      id = R.id.map_view;
      // The view found here must be a MapView; another view type under this id fails the cast
      // rather than the null check.
      MapView mapView = (MapView) ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.text_warning;
      TextView textWarning = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textWarning == null) {
        break missingId;
      }

      // Reached only when all three views were found. The root cast throws ClassCastException if
      // the top view is not a ConstraintLayout.
      return new ScheduleSettingRegionBinding((ConstraintLayout) rootView, imageMapBackground,
          mapView, textWarning);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
