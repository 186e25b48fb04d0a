/*
 * Holds typed references to the views of the fragment_device_message layout: two buttons, an
 * empty-state container with an image and tip text, a RecyclerView and a SwipeRefreshLayout.
 * inflate builds the layout from a LayoutInflater and hands its root to bind. bind looks up every
 * child view by id before calling the private constructor, so a binding exists only when all seven
 * views were found. getRoot returns the layout root that the caller places on screen.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

public final class DeviceMessageBinding {
  /**
   * Top-level view as passed to bind; it is a ConstraintLayout because bind casts it to one, and
   * it is exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAsReadDeviceMessage;

  @NonNull
  public final Button btnDeleteDeviceMessage;

  @NonNull
  public final ConstraintLayout deviceMessageEmpty;

  @NonNull
  public final ImageView noNewMessageImage;

  @NonNull
  public final RecyclerView recyclerViewDeviceMessage;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayoutDeviceMessage;

  @NonNull
  public final TextView textDeviceMessageEmptyTip;

  /**
   * Private so that instances come only from bind, after every reference has been checked for
   * null; it only stores the arguments.
   */
  private DeviceMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnAsReadDeviceMessage, @NonNull Button btnDeleteDeviceMessage,
      @NonNull ConstraintLayout deviceMessageEmpty, @NonNull ImageView noNewMessageImage,
      @NonNull RecyclerView recyclerViewDeviceMessage,
      @NonNull SwipeRefreshLayout swipeRefreshLayoutDeviceMessage,
      @NonNull TextView textDeviceMessageEmptyTip) {
    this.rootView = rootView;
    this.btnAsReadDeviceMessage = btnAsReadDeviceMessage;
    this.btnDeleteDeviceMessage = btnDeleteDeviceMessage;
    this.deviceMessageEmpty = deviceMessageEmpty;
    this.noNewMessageImage = noNewMessageImage;
    this.recyclerViewDeviceMessage = recyclerViewDeviceMessage;
    this.swipeRefreshLayoutDeviceMessage = swipeRefreshLayoutDeviceMessage;
    this.textDeviceMessageEmptyTip = textDeviceMessageEmptyTip;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout parameters generated from it, but attachToRoot
    // is false so inflate returns the layout's own root rather than the parent, which is the view
    // bind needs.
    View root = inflater.inflate(R.layout.fragment_device_message, parent, false);
    // Attaching happens before bind, so the returned binding's root already sits inside the
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceMessageBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Each lookup sets id first and breaks out of this labeled block on the first null, so the
    // code after the block runs only for a missing view and id still names it. For example, if
    // btn_as_read_device_message is found but btn_delete_device_message is not, the block stops at
    // the second lookup and the exception names btn_delete_device_message.
    missingId: {
      id = R.id.btn_as_read_device_message;
      // findChildViewById returns whatever type the variable expects, so a view with this id but
      // another class throws ClassCastException here instead of taking the missing-view path.
      Button btnAsReadDeviceMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnAsReadDeviceMessage == null) {
        break missingId;
      }

      id = R.id.btn_delete_device_message;
      Button btnDeleteDeviceMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteDeviceMessage == null) {
        break missingId;
      }

      id = R.id.device_message_empty;
      ConstraintLayout deviceMessageEmpty = ViewBindings.findChildViewById(rootView, id);
      if (deviceMessageEmpty == null) {
        break missingId;
      }

      id = R.id.no_new_message_iv;
      ImageView noNewMessageImage = ViewBindings.findChildViewById(rootView, id);
      if (noNewMessageImage == null) {
        break missingId;
      }

      id = R.id.recycler_view_device_message;
      RecyclerView recyclerViewDeviceMessage = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDeviceMessage == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout_device_message;
      SwipeRefreshLayout swipeRefreshLayoutDeviceMessage = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayoutDeviceMessage == null) {
        break missingId;
      }

      id = R.id.text_device_message_empty_tip;
      TextView textDeviceMessageEmptyTip = ViewBindings.findChildViewById(rootView, id);
      if (textDeviceMessageEmptyTip == null) {
        break missingId;
      }

      // Requires the root of the bound tree to be a ConstraintLayout; any other root class makes
      // this cast throw ClassCastException.
      return new DeviceMessageBinding((ConstraintLayout) rootView, btnAsReadDeviceMessage,
          btnDeleteDeviceMessage, deviceMessageEmpty, noNewMessageImage, recyclerViewDeviceMessage,
          swipeRefreshLayoutDeviceMessage, textDeviceMessageEmptyTip);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, which becomes
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
