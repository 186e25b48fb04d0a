/*
 * Wraps the fragment_device_app2 layout, whose root must be a ConstraintLayout, together with the
 * one RecyclerView inside it. inflate builds the view tree and hands it to bind, which looks the
 * RecyclerView up once and keeps it, so callers read the field instead of searching the tree
 * again.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class DeviceAppBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView fragmentDeviceRecyclerview;

  private DeviceAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView fragmentDeviceRecyclerview) {
    this.rootView = rootView;
    this.fragmentDeviceRecyclerview = fragmentDeviceRecyclerview;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then adding the root by hand means parent, when given, only supplies
    // layout parameters; a true attachToParent with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.fragment_device_app2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceAppBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup, so the code after the block can name the view that was not
    // found.
    missingId: {
      id = R.id.fragment_device_recyclerview;
      RecyclerView fragmentDeviceRecyclerview = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentDeviceRecyclerview == null) {
        break missingId;
      }

      return new DeviceAppBinding((ConstraintLayout) rootView, fragmentDeviceRecyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
