/*
 * Wraps the send-code step of the reset-password flow: a get-code button and an account input
 * field. inflate creates the layout and passes its root to bind. bind finds both views by id, the
 * button first, and throws naming the first one absent.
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

public final class ResetPwdCodeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button getCodeButton;

  @NonNull
  public final EditText accountEdit;

  /**
   * Private, so a holder exists only after bind has found both views.
   */
  private ResetPwdCodeBinding(@NonNull ConstraintLayout rootView, @NonNull Button getCodeButton,
      @NonNull EditText accountEdit) {
    this.rootView = rootView;
    this.getCodeButton = getCodeButton;
    this.accountEdit = accountEdit;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResetPwdCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root that bind needs; parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_reset_pwd_send_code, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResetPwdCodeBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button_get_code;
      Button getCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (getCodeButton == null) {
        break missingId;
      }

      id = R.id.edit_account;
      EditText accountEdit = ViewBindings.findChildViewById(rootView, id);
      if (accountEdit == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; otherwise ClassCastException is thrown after
      // both lookups succeed.
      return new ResetPwdCodeBinding((ConstraintLayout) rootView, getCodeButton, accountEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
