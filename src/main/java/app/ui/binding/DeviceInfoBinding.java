/*
 * Wraps activity_device_info, exposing its RecyclerView, tip TextView and CenterToolbar as final
 * fields. inflate creates the tree and passes it to bind. bind looks up all three views in a fixed
 * order and either returns a complete binding or throws, so no field is ever null.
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
import androidx.recyclerview.widget.RecyclerView;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import androidx.viewbinding.ViewBindings;

public final class DeviceInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView deviceInfoRecyclerView;

  @NonNull
  public final TextView deviceInfoTip;

  @NonNull
  public final CenterToolbar toolbarDeviceInfo;

  private DeviceInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView deviceInfoRecyclerView, @NonNull TextView deviceInfoTip,
      @NonNull CenterToolbar toolbarDeviceInfo) {
    this.rootView = rootView;
    this.deviceInfoRecyclerView = deviceInfoRecyclerView;
    this.deviceInfoTip = deviceInfoTip;
    this.toolbarDeviceInfo = toolbarDeviceInfo;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form creates a detached tree with no parent, so the root's own layout_
    // attributes are not turned into layout parameters until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_device_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceInfoBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path, and id always
    // holds the ID of the lookup that failed; for example, if the tip is missing, id is
    // R.id.device_info_tip when the break happens.
    missingId: {
      id = R.id.device_info_recycler_view;
      RecyclerView deviceInfoRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoRecyclerView == null) {
        break missingId;
      }

      id = R.id.device_info_tip;
      TextView deviceInfoTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoTip == null) {
        break missingId;
      }

      id = R.id.toolbar_device_info;
      CenterToolbar toolbarDeviceInfo = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbarDeviceInfo == null) {
        break missingId;
      }

      // The cast requires the given root to be a ConstraintLayout; any other view type makes bind
      // throw ClassCastException.
      return new DeviceInfoBinding((ConstraintLayout) rootView, deviceInfoRecyclerView,
          deviceInfoTip, toolbarDeviceInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
