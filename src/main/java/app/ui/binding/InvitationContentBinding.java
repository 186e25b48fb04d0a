/*
 * Inflates activity_invitation_content and holds typed references to its accept button, date text,
 * device name text, owner texts, icon image and CenterToolbar, all under a ConstraintLayout root.
 * The one-argument inflate passes a null parent and no attaching to the three-argument overload.
 * That overload inflates, optionally adds the view to its parent, and hands it to bind. bind
 * fetches the seven views in a fixed order and stops at the first null, throwing a
 * NullPointerException that carries that id's resource name. If all seven are found, it builds the
 * holder through the private constructor.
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
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class InvitationContentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView deviceNameText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView ownerNameText;

  @NonNull
  public final TextView ownerText;

  @NonNull
  public final CenterToolbar toolbar;

  /**
   * dateText and deviceNameText, then ownerNameText and ownerText, are adjacent TextView
   * parameters. Swapping either pair in the call in bind would still compile but would attach each
   * field to the other view.
   */
  private InvitationContentBinding(@NonNull ConstraintLayout rootView, @NonNull Button acceptButton,
      @NonNull TextView dateText, @NonNull TextView deviceNameText, @NonNull ImageView icon,
      @NonNull TextView ownerNameText, @NonNull TextView ownerText,
      @NonNull CenterToolbar toolbar) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.dateText = dateText;
    this.deviceNameText = deviceNameText;
    this.icon = icon;
    this.ownerNameText = ownerNameText;
    this.ownerText = ownerText;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvitationContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater builds no layout params for the root and attaches it
    // nowhere. The root's layout_ attributes are therefore not applied until the caller adds it to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvitationContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_invitation_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvitationContentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      // The checks run in the order below. If fragment_invitation_content_date_text and
      // invitation_toolbar are both absent, the search stops at the date text, so the message ends
      // with id/fragment_invitation_content_date_text. The toolbar is never looked up.
      id = R.id.fragment_device_invitation_content_accept_btn;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.fragment_invitation_content_date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.fragment_invitation_content_device_name;
      TextView deviceNameText = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameText == null) {
        break missingId;
      }

      id = R.id.fragment_invitation_content_iv;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.fragment_invitation_content_owner_name_text;
      TextView ownerNameText = ViewBindings.findChildViewById(rootView, id);
      if (ownerNameText == null) {
        break missingId;
      }

      id = R.id.fragment_invitation_content_owner_text;
      TextView ownerText = ViewBindings.findChildViewById(rootView, id);
      if (ownerText == null) {
        break missingId;
      }

      // CenterToolbar is the last view checked. The view found under invitation_toolbar must be
      // that class or a subclass, or the assignment throws ClassCastException.
      id = R.id.invitation_toolbar;
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new InvitationContentBinding((ConstraintLayout) rootView, acceptButton, dateText,
          deviceNameText, icon, ownerNameText, ownerText, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
