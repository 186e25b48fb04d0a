/*
 * Binds the email-registration layout, exposing its input fields, toggle images, checkbox, text
 * labels and button as public final fields. One field, container, is not looked up: bind assigns
 * it the cast root, so container and getRoot return the same ConstraintLayout. inflate builds the
 * view unattached, attaches it on request and passes it to bind, which needs every looked-up id
 * present.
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
 * Holds the views of the layout file 'fragment_register_email.xml'.
 */
public final class FragmentRegisterEmailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final EditText passwordConfirmInput;

  @NonNull
  public final ImageView passwordEye;

  @NonNull
  public final ImageView passwordConfirmEye;

  @NonNull
  public final CheckBox registerCheckbox;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView userTerm;

  /**
   * Holds the same object as rootView; bind sets it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView textAnd;

  @NonNull
  public final TextView warning;

  /**
   * All fourteen arguments come from bind, which calls this only after twelve successful lookups
   * and the root cast.
   */
  private FragmentRegisterEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button registerButton, @NonNull EditText emailInput,
      @NonNull EditText passwordInput, @NonNull EditText passwordConfirmInput,
      @NonNull ImageView passwordEye, @NonNull ImageView passwordConfirmEye,
      @NonNull CheckBox registerCheckbox, @NonNull LinearLayout loginLayout,
      @NonNull TextView privacyPolicy, @NonNull TextView userTerm,
      @NonNull ConstraintLayout container, @NonNull TextView textAnd, @NonNull TextView warning) {
    this.rootView = rootView;
    this.registerButton = registerButton;
    this.emailInput = emailInput;
    this.passwordInput = passwordInput;
    this.passwordConfirmInput = passwordConfirmInput;
    this.passwordEye = passwordEye;
    this.passwordConfirmEye = passwordConfirmEye;
    this.registerCheckbox = registerCheckbox;
    this.loginLayout = loginLayout;
    this.privacyPolicy = privacyPolicy;
    this.userTerm = userTerm;
    this.container = container;
    this.textAnd = textAnd;
    this.warning = warning;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterEmailBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view equal to the layout root, which bind requires to
    // be a ConstraintLayout. A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_register_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterEmailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Twelve lookups run in the order below, and the first null exits with id set to it. For
    // example, if email_password_eye_confirm is missing, the five views before it are found and
    // the message names id/email_password_eye_confirm.
    missingId: {
      id = R.id.email_btn_register;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.email_input_email;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_input_password;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.email_input_password_confirm;
      EditText passwordConfirmInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmInput == null) {
        break missingId;
      }

      id = R.id.email_password_eye;
      ImageView passwordEye = ViewBindings.findChildViewById(rootView, id);
      if (passwordEye == null) {
        break missingId;
      }

      id = R.id.email_password_eye_confirm;
      ImageView passwordConfirmEye = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmEye == null) {
        break missingId;
      }

      id = R.id.email_register_checkbox;
      CheckBox registerCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (registerCheckbox == null) {
        break missingId;
      }

      id = R.id.email_register_login;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.email_register_privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.email_register_user_term;
      TextView userTerm = ViewBindings.findChildViewById(rootView, id);
      if (userTerm == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a ConstraintLayout throws
      // ClassCastException here only after the first ten lookups succeed, and text_and and warning
      // are never searched.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.text_and;
      TextView textAnd = ViewBindings.findChildViewById(rootView, id);
      if (textAnd == null) {
        break missingId;
      }

      // warning is the last id checked, so a message naming it means every other view in this
      // layout was found and the root cast succeeded.
      id = R.id.warning;
      TextView warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      // rootView is cast again. It is the same object already cast to container, so both
      // constructor arguments are identical.
      return new FragmentRegisterEmailBinding((ConstraintLayout) rootView, registerButton,
          emailInput, passwordInput, passwordConfirmInput, passwordEye, passwordConfirmEye,
          registerCheckbox, loginLayout, privacyPolicy, userTerm, container, textAnd, warning);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
