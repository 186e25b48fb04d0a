/*
 * Binds the layout fragment_reset_pwd_confirm_pwd, exposing two buttons, three edit texts and two
 * eye images as public final fields under a ConstraintLayout root. inflate produces the root
 * without attaching it, adds it to the parent only on request, and hands it to bind. bind resolves
 * seven ids in order and builds the binding only when all of them are present.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the layout file 'fragment_reset_pwd_confirm_pwd.xml'.
 */
public final class FragmentResetPwdBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final EditText codeEdit;

  @NonNull
  public final EditText confirmPasswordEdit;

  @NonNull
  public final EditText newPasswordEdit;

  @NonNull
  public final ImageView confirmPasswordEye;

  @NonNull
  public final ImageView newPasswordEye;

  /**
   * Private; bind is the only caller, and it passes the seven views in the same order it looked
   * them up.
   */
  private FragmentResetPwdBinding(@NonNull ConstraintLayout rootView, @NonNull Button backButton,
      @NonNull Button doneButton, @NonNull EditText codeEdit,
      @NonNull EditText confirmPasswordEdit, @NonNull EditText newPasswordEdit,
      @NonNull ImageView confirmPasswordEye, @NonNull ImageView newPasswordEye) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.doneButton = doneButton;
    this.codeEdit = codeEdit;
    this.confirmPasswordEdit = confirmPasswordEdit;
    this.newPasswordEdit = newPasswordEdit;
    this.confirmPasswordEye = confirmPasswordEye;
    this.newPasswordEye = newPasswordEye;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResetPwdBinding inflate(@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false means the result is the inflated layout's own root, as bind expects.
    View root = inflater.inflate(R.layout.fragment_reset_pwd_confirm_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResetPwdBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups run from button_back to reset_new_password_eye. For example, if edit_confirm_pwd is
    // missing, the three views before it are found and the exception names id/edit_confirm_pwd.
    missingId: {
      id = R.id.button_back;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.button_done;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.edit_code;
      EditText codeEdit = ViewBindings.findChildViewById(rootView, id);
      if (codeEdit == null) {
        break missingId;
      }

      id = R.id.edit_confirm_pwd;
      EditText confirmPasswordEdit = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordEdit == null) {
        break missingId;
      }

      // The new-password field is looked up after the confirm field, so when both are missing only
      // edit_confirm_pwd is reported.
      id = R.id.edit_new_pwd;
      EditText newPasswordEdit = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordEdit == null) {
        break missingId;
      }

      id = R.id.reset_confirm_password_eye;
      ImageView confirmPasswordEye = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordEye == null) {
        break missingId;
      }

      id = R.id.reset_new_password_eye;
      ImageView newPasswordEye = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordEye == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null; the cast still throws
      // ClassCastException for a root that is not a ConstraintLayout.
      return new FragmentResetPwdBinding((ConstraintLayout) rootView, backButton, doneButton,
          codeEdit, confirmPasswordEdit, newPasswordEdit, confirmPasswordEye, newPasswordEye);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
