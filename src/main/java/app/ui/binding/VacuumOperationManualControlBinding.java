/*
 * Binds the widget_vacuum_operation_manual_control layout to an SDPSteeringWheelView, two
 * VacuumOperationImageButton views and two TextViews. inflate builds the layout and hands the root
 * to bind. bind looks up the five views in a fixed order and calls the private constructor only
 * when all exist; getRoot returns the ConstraintLayout root.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.device.SDPSteeringWheelView;
import com.dorrinia.android.robohome.views.device.VacuumOperationImageButton;

public final class VacuumOperationManualControlBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view under button_sweep_manual_control is typed as SDPSteeringWheelView, so the view at
   * that id must be of that class or bind throws ClassCastException.
   */
  @NonNull
  public final SDPSteeringWheelView buttonSweepManualControl;

  @NonNull
  public final VacuumOperationImageButton imageBackHomeManualControl;

  @NonNull
  public final VacuumOperationImageButton imageBackManualControl;

  @NonNull
  public final TextView textBackHomeManualControl;

  @NonNull
  public final TextView textBackManualControl;

  /**
   * Called only by bind after every lookup succeeded; it stores the references without further
   * checks.
   */
  private VacuumOperationManualControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull SDPSteeringWheelView buttonSweepManualControl,
      @NonNull VacuumOperationImageButton imageBackHomeManualControl,
      @NonNull VacuumOperationImageButton imageBackManualControl,
      @NonNull TextView textBackHomeManualControl, @NonNull TextView textBackManualControl) {
    this.rootView = rootView;
    this.buttonSweepManualControl = buttonSweepManualControl;
    this.imageBackHomeManualControl = imageBackHomeManualControl;
    this.imageBackManualControl = imageBackManualControl;
    this.textBackHomeManualControl = textBackHomeManualControl;
    this.textBackManualControl = textBackManualControl;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VacuumOperationManualControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root instead of parent; the addView below
    // attaches it when requested.
    View root = inflater.inflate(R.layout.widget_vacuum_operation_manual_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VacuumOperationManualControlBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Lookups stop at the first null. For example, if only image_back_manual_control is missing,
    // the first two succeed and the third breaks out with id set to
    // R.id.image_back_manual_control.
    missingId: {
      id = R.id.button_sweep_manual_control;
      SDPSteeringWheelView buttonSweepManualControl = ViewBindings.findChildViewById(rootView, id);
      if (buttonSweepManualControl == null) {
        break missingId;
      }

      id = R.id.image_back_home_manual_control;
      VacuumOperationImageButton imageBackHomeManualControl = ViewBindings.findChildViewById(rootView, id);
      if (imageBackHomeManualControl == null) {
        break missingId;
      }

      id = R.id.image_back_manual_control;
      VacuumOperationImageButton imageBackManualControl = ViewBindings.findChildViewById(rootView, id);
      if (imageBackManualControl == null) {
        break missingId;
      }

      id = R.id.text_back_home_manual_control;
      TextView textBackHomeManualControl = ViewBindings.findChildViewById(rootView, id);
      if (textBackHomeManualControl == null) {
        break missingId;
      }

      id = R.id.text_back_manual_control;
      TextView textBackManualControl = ViewBindings.findChildViewById(rootView, id);
      if (textBackManualControl == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout.
      return new VacuumOperationManualControlBinding((ConstraintLayout) rootView,
          buttonSweepManualControl, imageBackHomeManualControl, imageBackManualControl,
          textBackHomeManualControl, textBackManualControl);
    }
    // The id still held from the failed lookup is turned into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
