/*
 * Binds the phone-registration layout, exposing phone, code and password inputs, a code-request
 * and a register button, an eye image, a checkbox, several text labels and a login row. container
 * is not looked up but set to the cast root, so it and getRoot share one object. The
 * three-argument inflate inflates unattached, optionally adds the root to the parent, and passes
 * it to bind. bind returns a binding only when all twelve ids resolve.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the layout file 'fragment_register_phone.xml'.
 */
public final class FragmentRegisterPhoneBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button getCodeButton;

  @NonNull
  public final EditText inputCode;

  @NonNull
  public final EditText inputPhone;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final ImageView passwordEye;

  @NonNull
  public final CheckBox registerCheckbox;

  /**
   * Same instance as rootView; filled in bind by a cast rather than an id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final TextView text86;

  @NonNull
  public final TextView privacyText;

  @NonNull
  public final TextView userTermText;

  @NonNull
  public final TextView warningText;

  /**
   * Called only from bind. The parameter order must match the argument order there, since several
   * adjacent parameters share a type and a swap would still compile.
   */
  private FragmentRegisterPhoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button getCodeButton, @NonNull EditText inputCode, @NonNull EditText inputPhone,
      @NonNull Button registerButton, @NonNull EditText passwordInput,
      @NonNull ImageView passwordEye, @NonNull CheckBox registerCheckbox,
      @NonNull ConstraintLayout container, @NonNull LinearLayout loginLayout,
      @NonNull TextView text86, @NonNull TextView privacyText, @NonNull TextView userTermText,
      @NonNull TextView warningText) {
    this.rootView = rootView;
    this.getCodeButton = getCodeButton;
    this.inputCode = inputCode;
    this.inputPhone = inputPhone;
    this.registerButton = registerButton;
    this.passwordInput = passwordInput;
    this.passwordEye = passwordEye;
    this.registerCheckbox = registerCheckbox;
    this.container = container;
    this.loginLayout = loginLayout;
    this.text86 = text86;
    this.privacyText = privacyText;
    this.userTermText = userTermText;
    this.warningText = warningText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterPhoneBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets it supply layout params without becoming the
    // returned view. addView then attaches only when asked, and needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_register_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterPhoneBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The first seven lookups run before the root cast. For example, if input_phone is absent,
    // btn_get_code and input_code are found, id stays R.id.input_phone, and the message names
    // id/input_phone.
    missingId: {
      id = R.id.btn_get_code;
      Button getCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (getCodeButton == null) {
        break missingId;
      }

      id = R.id.input_code;
      EditText inputCode = ViewBindings.findChildViewById(rootView, id);
      if (inputCode == null) {
        break missingId;
      }

      id = R.id.input_phone;
      EditText inputPhone = ViewBindings.findChildViewById(rootView, id);
      if (inputPhone == null) {
        break missingId;
      }

      id = R.id.phone_btn_register;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.phone_input_password;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.phone_password_eye;
      ImageView passwordEye = ViewBindings.findChildViewById(rootView, id);
      if (passwordEye == null) {
        break missingId;
      }

      id = R.id.phone_register_checkbox;
      CheckBox registerCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (registerCheckbox == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException once seven
      // lookups have succeeded, before phone_register_login is searched.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.phone_register_login;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.text_86;
      TextView text86 = ViewBindings.findChildViewById(rootView, id);
      if (text86 == null) {
        break missingId;
      }

      id = R.id.text_privacy;
      TextView privacyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyText == null) {
        break missingId;
      }

      id = R.id.text_user_term;
      TextView userTermText = ViewBindings.findChildViewById(rootView, id);
      if (userTermText == null) {
        break missingId;
      }

      // Assigned to the field warningText. As the last lookup, a message naming id/warning means
      // the other eleven lookups succeeded.
      id = R.id.warning;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      return new FragmentRegisterPhoneBinding((ConstraintLayout) rootView, getCodeButton, inputCode,
          inputPhone, registerButton, passwordInput, passwordEye, registerCheckbox, container,
          loginLayout, text86, privacyText, userTermText, warningText);
    }
    // id is the one the break left, so the name is that of the first view, in lookup order, that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
