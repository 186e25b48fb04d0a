/*
 * Exposes the message center screen's container frame and toolbar from an inflated
 * R.layout.activity_message_center. Both inflate overloads lead into bind, which looks up
 * message_center_root and then toolbar. The object is built only when both exist; otherwise bind
 * throws a NullPointerException naming the missing ID.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class MessageCenterBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A FrameLayout child found under R.id.message_center_root; it is a separate view from rootView,
   * the ConstraintLayout returned by getRoot.
   */
  @NonNull
  public final FrameLayout messageCenterRoot;

  @NonNull
  public final CenterToolbar toolbar;

  private MessageCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout messageCenterRoot, @NonNull CenterToolbar toolbar) {
    this.rootView = rootView;
    this.messageCenterRoot = messageCenterRoot;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no parent to produce params, and the
    // view stays unattached until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_message_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageCenterBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.message_center_root;
      FrameLayout messageCenterRoot = ViewBindings.findChildViewById(rootView, id);
      if (messageCenterRoot == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // A view under R.id.toolbar that is not a CenterToolbar throws ClassCastException on this
      // assignment instead of taking the missing-view path.
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new MessageCenterBinding((ConstraintLayout) rootView, messageCenterRoot, toolbar);
    }
    // If message_center_root is found but toolbar is not, id holds R.id.toolbar here, so the
    // message names the toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
