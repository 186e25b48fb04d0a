/*
 * Binds the activate-email fragment layout, exposing two buttons and one edit text found under a
 * ConstraintLayout root. Only the three-argument inflate is offered. It inflates without
 * attaching, attaches by hand when asked, and passes the root to bind, which checks all three ids
 * before building the instance.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the layout file 'fragment_activate_email.xml'.
 */
public final class FragmentActivateEmailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button activateEmailButton;

  @NonNull
  public final EditText activateEmailEdit;

  @NonNull
  public final Button resendButton;

  private FragmentActivateEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button activateEmailButton, @NonNull EditText activateEmailEdit,
      @NonNull Button resendButton) {
    this.rootView = rootView;
    this.activateEmailButton = activateEmailButton;
    this.activateEmailEdit = activateEmailEdit;
    this.resendButton = resendButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActivateEmailBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent reaches parent.addView and throws
    // NullPointerException; with false, parent may be null.
    View root = inflater.inflate(R.layout.fragment_activate_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActivateEmailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The three lookups are all-or-nothing: the first null ends the block, and ids after it are
    // not checked at all, so the message names only that one id.
    missingId: {
      id = R.id.fragment_activate_email_btn;
      Button activateEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (activateEmailButton == null) {
        break missingId;
      }

      id = R.id.fragment_activate_email_edit;
      EditText activateEmailEdit = ViewBindings.findChildViewById(rootView, id);
      if (activateEmailEdit == null) {
        break missingId;
      }

      id = R.id.fragment_activate_email_resend_btn;
      Button resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      return new FragmentActivateEmailBinding((ConstraintLayout) rootView, activateEmailButton,
          activateEmailEdit, resendButton);
    }
    // For an absent fragment_activate_email_edit, getResourceName returns a package:type/entry
    // string ending in id/fragment_activate_email_edit, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
