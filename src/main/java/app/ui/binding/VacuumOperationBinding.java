/*
 * Binds the widget_vacuum_operation layout to five typed views: a VacuumOperationCleanButton, two
 * VacuumOperationImageButton views and two TextViews. inflate builds the layout and passes the
 * root to bind, which resolves each id in order and returns a binding only when every one is
 * found. The root is kept in a private field, and callers reach the views through the public
 * fields.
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

import com.dorrinia.android.robohome.views.device.VacuumOperationCleanButton;
import com.dorrinia.android.robohome.views.device.VacuumOperationImageButton;

public final class VacuumOperationBinding {
  /**
   * Root of the inflated layout, set from bind's cast of the view passed in.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as VacuumOperationCleanButton, so the view with id button_sweep must be of that class
   * for bind to succeed.
   */
  @NonNull
  public final VacuumOperationCleanButton buttonSweep;

  /**
   * imageBackHome and imageMoreFunc share the VacuumOperationImageButton type but come from
   * separate ids, image_back_home and image_more_func.
   */
  @NonNull
  public final VacuumOperationImageButton imageBackHome;

  @NonNull
  public final VacuumOperationImageButton imageMoreFunc;

  @NonNull
  public final TextView textBackHome;

  @NonNull
  public final TextView textMoreFunc;

  private VacuumOperationBinding(@NonNull ConstraintLayout rootView,
      @NonNull VacuumOperationCleanButton buttonSweep,
      @NonNull VacuumOperationImageButton imageBackHome,
      @NonNull VacuumOperationImageButton imageMoreFunc, @NonNull TextView textBackHome,
      @NonNull TextView textMoreFunc) {
    this.rootView = rootView;
    this.buttonSweep = buttonSweep;
    this.imageBackHome = imageBackHome;
    this.imageMoreFunc = imageMoreFunc;
    this.textBackHome = textBackHome;
    this.textMoreFunc = textMoreFunc;
  }

  @NonNull
  public static VacuumOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters, but attaching is left to addView so inflate returns
    // the layout root.
    View root = inflater.inflate(R.layout.widget_vacuum_operation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VacuumOperationBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out with id set to that view's id; the later lookups are skipped, so
    // only the first missing view is reported.
    missingId: {
      id = R.id.button_sweep;
      VacuumOperationCleanButton buttonSweep = ViewBindings.findChildViewById(rootView, id);
      if (buttonSweep == null) {
        break missingId;
      }

      id = R.id.image_back_home;
      VacuumOperationImageButton imageBackHome = ViewBindings.findChildViewById(rootView, id);
      if (imageBackHome == null) {
        break missingId;
      }

      id = R.id.image_more_func;
      VacuumOperationImageButton imageMoreFunc = ViewBindings.findChildViewById(rootView, id);
      if (imageMoreFunc == null) {
        break missingId;
      }

      id = R.id.text_back_home;
      TextView textBackHome = ViewBindings.findChildViewById(rootView, id);
      if (textBackHome == null) {
        break missingId;
      }

      id = R.id.text_more_func;
      TextView textMoreFunc = ViewBindings.findChildViewById(rootView, id);
      if (textMoreFunc == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; another root class makes the cast throw
      // ClassCastException.
      return new VacuumOperationBinding((ConstraintLayout) rootView, buttonSweep, imageBackHome,
          imageMoreFunc, textBackHome, textMoreFunc);
    }
    // Looks up the resource name of the id left by the failed lookup so the exception message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
