/*
 * Binds five views from an inflated layout with a ConstraintLayout root: an SDPSteeringWheelView,
 * two VacuumOperationImageButtons, and a TextView paired with each button by name. Callers read
 * the fields directly. Instances come only from bind, which inflate calls on the freshly inflated
 * root. bind checks the five ids in declaration order and throws on the first absent one, naming
 * it, so a holder never has a null field.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.device.SDPSteeringWheelView;
import com.dorrinia.android.robohome.views.device.VacuumOperationImageButton;
import androidx.viewbinding.ViewBindings;

public final class SdpOperationBinding {
  private final ConstraintLayout rootView;

  public final SDPSteeringWheelView buttonSdpManualControl;

  public final VacuumOperationImageButton imageSdpBackHome;

  public final VacuumOperationImageButton imageSdpSpotMove;

  public final TextView textSdpBackHome;

  public final TextView textSdpSpotMove;

  private SdpOperationBinding(ConstraintLayout rootView,
      SDPSteeringWheelView buttonSdpManualControl, VacuumOperationImageButton imageSdpBackHome,
      VacuumOperationImageButton imageSdpSpotMove, TextView textSdpBackHome,
      TextView textSdpSpotMove) {
    this.rootView = rootView;
    this.buttonSdpManualControl = buttonSdpManualControl;
    this.imageSdpBackHome = imageSdpBackHome;
    this.imageSdpSpotMove = imageSdpSpotMove;
    this.textSdpBackHome = textSdpBackHome;
    this.textSdpSpotMove = textSdpSpotMove;
  }

  public static SdpOperationBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only shapes layout params. When
    // attachToParent is true, the root is added below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.widget_sdp_operation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SdpOperationBinding bind(View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.button_sdp_manual_control;
      SDPSteeringWheelView buttonSdpManualControl = (SDPSteeringWheelView) ViewBindings.findChildViewById(rootView, id);
      if (buttonSdpManualControl == null) {
        break missingId;
      }

      id = R.id.image_sdp_back_home;
      // The images and texts are each checked back_home first, then spot_move. For example, with
      // only text_sdp_spot_move absent, the four earlier lookups succeed and the message names
      // that id.
      VacuumOperationImageButton imageSdpBackHome =
          (VacuumOperationImageButton) ViewBindings.findChildViewById(rootView, id);
      if (imageSdpBackHome == null) {
        break missingId;
      }

      id = R.id.image_sdp_spot_move;
      VacuumOperationImageButton imageSdpSpotMove =
          (VacuumOperationImageButton) ViewBindings.findChildViewById(rootView, id);
      if (imageSdpSpotMove == null) {
        break missingId;
      }

      id = R.id.text_sdp_back_home;
      TextView textSdpBackHome = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSdpBackHome == null) {
        break missingId;
      }

      id = R.id.text_sdp_spot_move;
      TextView textSdpSpotMove = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSdpSpotMove == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a
      // ConstraintLayout, even when every child was found.
      return new SdpOperationBinding((ConstraintLayout) rootView, buttonSdpManualControl,
          imageSdpBackHome, imageSdpSpotMove, textSdpBackHome, textSdpSpotMove);
    }
    // Only a break reaches here, so id holds the id whose lookup returned null, turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
