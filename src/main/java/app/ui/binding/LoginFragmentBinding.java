/*
 * Maps R.layout.fragment_login to typed fields: three buttons, username and password inputs, a
 * logo, a password-eye icon, an inner ConstraintLayout and a ThirdPartyLoginWidget. inflate builds
 * the view, and bind looks up all nine children in declaration order. Any missing child aborts
 * with a NullPointerException that names it. Nothing here reads or stores input text; callers act
 * on the EditText fields directly.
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

import com.dorrinia.android.robohome.views.login.ThirdPartyLoginWidget;

import androidx.viewbinding.ViewBindings;

public final class LoginFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three buttons are bound as plain Button, so any click handling is attached by whoever
   * holds this binding.
   */
  @NonNull
  public final Button loginButton;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final Button resetPasswordButton;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final EditText usernameInput;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ImageView passwordEyeIcon;

  /**
   * An inner container distinct from the root; getRoot returns the outer ConstraintLayout, not
   * this one.
   */
  @NonNull
  public final ConstraintLayout loginLayout;

  /**
   * A custom widget class; the cast in bind requires the view at widget_third_party_login to be
   * this type or a subclass.
   */
  @NonNull
  public final ThirdPartyLoginWidget thirdPartyLogin;

  private LoginFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull Button loginButton,
      @NonNull Button registerButton, @NonNull Button resetPasswordButton,
      @NonNull EditText passwordInput, @NonNull EditText usernameInput,
      @NonNull ImageView logoImage, @NonNull ImageView passwordEyeIcon,
      @NonNull ConstraintLayout loginLayout, @NonNull ThirdPartyLoginWidget thirdPartyLogin) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.registerButton = registerButton;
    this.resetPasswordButton = resetPasswordButton;
    this.passwordInput = passwordInput;
    this.usernameInput = usernameInput;
    this.logoImage = logoImage;
    this.passwordEyeIcon = passwordEyeIcon;
    this.loginLayout = loginLayout;
    this.thirdPartyLogin = thirdPartyLogin;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument inflate exists here; with attachToParent true, parent must be
   * non-null or addView throws.
   */
  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; with true the inflater would return parent
    // instead, and bind would search and cast the parent.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.button_login;
      Button loginButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.button_register;
      Button registerButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.button_reset_password;
      Button resetPasswordButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordButton == null) {
        break missingId;
      }

      // Both EditText lookups run after the buttons, so a layout missing a button reports that
      // button before any missing input.
      id = R.id.edit_password;
      EditText passwordInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.edit_username;
      EditText usernameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      id = R.id.image_logo;
      ImageView logoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.image_password_eye;
      ImageView passwordEyeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (passwordEyeIcon == null) {
        break missingId;
      }

      id = R.id.layout_login;
      ConstraintLayout loginLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.widget_third_party_login;
      ThirdPartyLoginWidget thirdPartyLogin = (ThirdPartyLoginWidget) ViewBindings.findChildViewById(rootView, id);
      if (thirdPartyLogin == null) {
        break missingId;
      }

      // The root is cast here, after all child lookups, so a wrong root type surfaces only when
      // every child exists.
      return new LoginFragmentBinding((ConstraintLayout) rootView, loginButton, registerButton,
          resetPasswordButton, passwordInput, usernameInput, logoImage, passwordEyeIcon,
          loginLayout, thirdPartyLogin);
    }
    // The message joins the fixed prefix with the resolved name, for example the edit_password
    // entry when only the password field is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
