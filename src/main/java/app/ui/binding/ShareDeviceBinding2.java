/*
 * Wraps activity_share_device, holding the FragmentContainerView and CenterToolbar found inside
 * it. Both inflate methods produce the tree and then call bind. bind can also be used alone on a
 * tree inflated elsewhere, as long as its root is a ConstraintLayout holding both IDs.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import androidx.viewbinding.ViewBindings;

public final class ShareDeviceBinding2 {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as FragmentContainerView, so the view with share_device_root must be that class or bind
   * fails at the cast.
   */
  @NonNull
  public final FragmentContainerView shareDeviceRoot;

  @NonNull
  public final CenterToolbar toolbarShareDevice;

  private ShareDeviceBinding2(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView shareDeviceRoot, @NonNull CenterToolbar toolbarShareDevice) {
    this.rootView = rootView;
    this.shareDeviceRoot = shareDeviceRoot;
    this.toolbarShareDevice = toolbarShareDevice;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareDeviceBinding2 inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the caller must place getRoot() in a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareDeviceBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_share_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareDeviceBinding2 bind(@NonNull View rootView) {
    int id;
    // Breaking out leaves id on the lookup that failed, share_device_root first and then
    // toolbar_share_device; the code after the block turns it into a readable name and throws.
    missingId: {
      id = R.id.share_device_root;
      FragmentContainerView shareDeviceRoot = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (shareDeviceRoot == null) {
        break missingId;
      }

      id = R.id.toolbar_share_device;
      CenterToolbar toolbarShareDevice = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbarShareDevice == null) {
        break missingId;
      }

      return new ShareDeviceBinding2((ConstraintLayout) rootView, shareDeviceRoot,
          toolbarShareDevice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
