/*
 * Binds the broadcast-message fragment layout: an empty-state ConstraintLayout with its image and
 * tip text, mark-read and delete buttons, a RecyclerView and a SwipeRefreshLayout. inflate creates
 * the tree using the caller's parent for layout params, adds it to that parent only when asked,
 * and passes the root to bind. bind resolves the seven children in order and throws on the first
 * absent one.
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

public final class FragmentBroadcastMessageBinding {

  /**
   * Held privately and returned by getRoot; the seven public view fields point into this tree.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout emptyLayout;

  @NonNull
  public final Button markReadButton;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final ImageView noMessageImage;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView emptyTipText;

  private FragmentBroadcastMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout emptyLayout, @NonNull Button markReadButton,
      @NonNull Button deleteButton, @NonNull ImageView noMessageImage,
      @NonNull RecyclerView messageList, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView emptyTipText) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.markReadButton = markReadButton;
    this.deleteButton = deleteButton;
    this.noMessageImage = noMessageImage;
    this.messageList = messageList;
    this.swipeRefresh = swipeRefresh;
    this.emptyTipText = emptyTipText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBroadcastMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the inflater returns the inflated root itself rather than
    // the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_broadcast_message, parent, false);
    // A true flag requires a non-null parent. addView runs before bind, so a bind failure leaves
    // the added root in place.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBroadcastMessageBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that returns null breaks out of this block; only a full run reaches the return
    // inside it.
    missingId: {
      id = R.id.broadcast_message_empty;
      ConstraintLayout emptyLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.btn_as_read_notification_message;
      Button markReadButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (markReadButton == null) {
        break missingId;
      }

      id = R.id.btn_delete_notification_message;
      Button deleteButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.no_new_message_iv;
      ImageView noMessageImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (noMessageImage == null) {
        break missingId;
      }

      id = R.id.recycler_view_notification_message;
      RecyclerView messageList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      // The SwipeRefreshLayout is found by id like the others, among rootView's descendants, so it
      // is a child of the root and not the root itself.
      id = R.id.swipe_refresh_layout_notification_message;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.text_notification_message_empty_tip;
      TextView emptyTipText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyTipText == null) {
        break missingId;
      }

      return new FragmentBroadcastMessageBinding((ConstraintLayout) rootView, emptyLayout,
          markReadButton, deleteButton, noMessageImage, messageList, swipeRefresh, emptyTipText);
    }
    // Turns the id left from the failed lookup into its package:type/entry name; e.g. when the
    // delete button is absent, the message ends in id/btn_delete_notification_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
