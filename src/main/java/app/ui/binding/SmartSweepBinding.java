/*
 * Binds the background ImageView, MapView and warning TextView of the
 * fragment_schedule_setting_smart_sweep layout. inflate creates the hierarchy without attaching
 * it, adds it to the parent on request and passes it to bind. bind returns an instance only when
 * all three children are found under the root.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.map_view.MapView;

public final class SmartSweepBinding {
  private final ConstraintLayout rootView;

  public final ImageView backgroundImage;

  public final MapView mapView;

  /**
   * Uses the ID text_warning, which BluetoothGpsBinding also looks up; each lookup searches under
   * the root it is given, so the two do not clash.
   */
  public final TextView warningText;

  private SmartSweepBinding(ConstraintLayout rootView, ImageView backgroundImage, MapView mapView,
      TextView warningText) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.mapView = mapView;
    this.warningText = warningText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SmartSweepBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_schedule_setting_smart_sweep, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SmartSweepBinding bind(View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.image_map_background;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.map_view;
      // The view is matched by ID only; if the view with map_view is of another class, the
      // assignment fails with ClassCastException rather than yielding null.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.text_warning;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      return new SmartSweepBinding((ConstraintLayout) rootView, backgroundImage, mapView,
          warningText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
