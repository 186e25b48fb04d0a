/*
 * Binds the fragment_add_new_device_subview_choose_device layout to final fields: a RecyclerView,
 * a SwipeRefreshLayout and a help text. inflate creates the hierarchy without attaching it,
 * optionally calls addView, then calls bind. bind returns an instance only when all three children
 * are found under the root.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

public final class ChooseDeviceBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView recyclerDevices;

  public final SwipeRefreshLayout swipeRefresh;

  public final TextView helpText;

  private ChooseDeviceBinding(ConstraintLayout rootView, RecyclerView recyclerDevices,
      SwipeRefreshLayout swipeRefresh, TextView helpText) {
    this.rootView = rootView;
    this.recyclerDevices = recyclerDevices;
    this.swipeRefresh = swipeRefresh;
    this.helpText = helpText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ChooseDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps parent for layout parameters only; if attachToParent is true, the root
    // is then added as the parent's last child.
    View root = inflater.inflate(R.layout.fragment_add_new_device_subview_choose_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChooseDeviceBinding bind(View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.recycler_devices;
      RecyclerView recyclerDevices = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDevices == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.text_help;
      TextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      // All three lookups succeeded here; the cast assumes the layout's top element is a
      // ConstraintLayout.
      return new ChooseDeviceBinding((ConstraintLayout) rootView, recyclerDevices, swipeRefresh,
          helpText);
    }
    // If swipe_refresh_layout is absent, recycler_devices has already been found and the exception
    // names swipe_refresh_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
