/*
 * Binds the activity_device_trial_list layout to typed fields: a random-try container with its
 * image and text, a RecyclerView, an empty-list text and a CenterToolbar. The one-argument inflate
 * delegates to the three-argument form with no parent; that form inflates the layout and passes
 * its root to bind. bind finds all six child views by id before the private constructor stores
 * them.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class DeviceTrialListBinding {
  /**
   * Root of the inflated layout, filled from bind's cast of the view it receives.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintRandomTry;

  @NonNull
  public final ImageView randomTryImage;

  @NonNull
  public final RecyclerView recyclerViewRandomTry;

  @NonNull
  public final TextView textDeviceTrialEmpty;

  @NonNull
  public final TextView textRandomTry;

  /**
   * Typed as CenterToolbar, so the view with id toolbar in this layout must be that class or a
   * subclass for bind to succeed.
   */
  @NonNull
  public final CenterToolbar toolbar;

  private DeviceTrialListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintRandomTry, @NonNull ImageView randomTryImage,
      @NonNull RecyclerView recyclerViewRandomTry, @NonNull TextView textDeviceTrialEmpty,
      @NonNull TextView textRandomTry, @NonNull CenterToolbar toolbar) {
    this.rootView = rootView;
    this.constraintRandomTry = constraintRandomTry;
    this.randomTryImage = randomTryImage;
    this.recyclerViewRandomTry = recyclerViewRandomTry;
    this.textDeviceTrialEmpty = textDeviceTrialEmpty;
    this.textRandomTry = textRandomTry;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceTrialListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is neither attached nor given layout parameters from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceTrialListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout parameters from the parent
    // while inflate still returns the layout root; any attaching is done by the addView below.
    View root = inflater.inflate(R.layout.activity_device_trial_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceTrialListBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // The first null lookup breaks out with id still holding that view's id; the block returns a
    // binding only when all six views are present.
    missingId: {
      id = R.id.constraint_random_try;
      ConstraintLayout constraintRandomTry = ViewBindings.findChildViewById(rootView, id);
      if (constraintRandomTry == null) {
        break missingId;
      }

      id = R.id.iv_random_try;
      ImageView randomTryImage = ViewBindings.findChildViewById(rootView, id);
      if (randomTryImage == null) {
        break missingId;
      }

      id = R.id.recyclerview_random_try;
      RecyclerView recyclerViewRandomTry = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewRandomTry == null) {
        break missingId;
      }

      id = R.id.text_device_trial_empty;
      TextView textDeviceTrialEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textDeviceTrialEmpty == null) {
        break missingId;
      }

      id = R.id.text_random_try;
      TextView textRandomTry = ViewBindings.findChildViewById(rootView, id);
      if (textRandomTry == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The same R.id.toolbar id is looked up by other bindings; the search covers only views
      // under rootView, so each binding gets the toolbar of its own layout.
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new DeviceTrialListBinding((ConstraintLayout) rootView, constraintRandomTry,
          randomTryImage, recyclerViewRandomTry, textDeviceTrialEmpty, textRandomTry, toolbar);
    }
    // Converts the id left by the failed lookup into its resource name, e.g. a missing
    // text_random_try view ends the message with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
