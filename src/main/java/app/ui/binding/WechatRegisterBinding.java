/*
 * Binds R.layout.activity_wechat_register to typed fields for a ConstraintLayout root and fifteen
 * children: two buttons, a Guideline, two icons, phone, code and password inputs, a terms
 * container, five text views and a toolbar. inflate builds the tree and passes it to bind. bind
 * looks up the children in declaration order and throws on the first id it cannot find, naming it.
 * The instance only holds references; reading the inputs and reacting to the buttons are left to
 * the caller.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

public final class WechatRegisterBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bindAccountButton;

  @NonNull
  public final Button codeButton;

  /**
   * A Guideline is an invisible layout helper rather than visible content, yet bind still requires
   * it, so removing it from the layout breaks binding.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final ImageView passwordEyeIcon;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final EditText phoneInput;

  /**
   * Container for the terms row; its check icon and texts are separate fields rather than reached
   * through this layout.
   */
  @NonNull
  public final ConstraintLayout termLayout;

  @NonNull
  public final TextView agreeText;

  @NonNull
  public final TextView phonePrefixText;

  @NonNull
  public final TextView privacyText;

  @NonNull
  public final TextView userTermText;

  @NonNull
  public final TextView warningText;

  @NonNull
  public final CenterToolbar toolbar;

  /**
   * Takes sixteen parameters in field order, and bind passes them in that same order; swapping two
   * of equal type would compile but bind the wrong views.
   */
  private WechatRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button bindAccountButton, @NonNull Button codeButton, @NonNull Guideline guideline,
      @NonNull ImageView checkIcon, @NonNull ImageView passwordEyeIcon,
      @NonNull EditText codeInput, @NonNull EditText passwordInput, @NonNull EditText phoneInput,
      @NonNull ConstraintLayout termLayout, @NonNull TextView agreeText,
      @NonNull TextView phonePrefixText, @NonNull TextView privacyText,
      @NonNull TextView userTermText, @NonNull TextView warningText,
      @NonNull CenterToolbar toolbar) {
    this.rootView = rootView;
    this.bindAccountButton = bindAccountButton;
    this.codeButton = codeButton;
    this.guideline = guideline;
    this.checkIcon = checkIcon;
    this.passwordEyeIcon = passwordEyeIcon;
    this.codeInput = codeInput;
    this.passwordInput = passwordInput;
    this.phoneInput = phoneInput;
    this.termLayout = termLayout;
    this.agreeText = agreeText;
    this.phonePrefixText = phonePrefixText;
    this.privacyText = privacyText;
    this.userTermText = userTermText;
    this.warningText = warningText;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent and false give a detached root with no layout parameters from a parent.
   */
  @NonNull
  public static WechatRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WechatRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with false so that the returned view is the layout root bind expects;
    // attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_wechat_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WechatRegisterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.button_bind_account;
      Button bindAccountButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bindAccountButton == null) {
        break missingId;
      }

      id = R.id.button_code;
      Button codeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (codeButton == null) {
        break missingId;
      }

      // The Guideline is cast like any other view, so a different class at guide_line fails with
      // ClassCastException.
      id = R.id.guide_line;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.image_check;
      ImageView checkIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      // Same image_password_eye id as the login screen; the lookup stays inside this rootView, so
      // the two layouts do not interfere.
      id = R.id.image_password_eye;
      ImageView passwordEyeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (passwordEyeIcon == null) {
        break missingId;
      }

      id = R.id.input_code;
      EditText codeInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.input_password;
      EditText passwordInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // The phone input is checked last of the three inputs, so a layout missing both code and
      // phone reports input_code.
      id = R.id.input_phone;
      EditText phoneInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.layout_term;
      ConstraintLayout termLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (termLayout == null) {
        break missingId;
      }

      id = R.id.text_agree;
      TextView agreeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (agreeText == null) {
        break missingId;
      }

      id = R.id.text_phone_prefix;
      TextView phonePrefixText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (phonePrefixText == null) {
        break missingId;
      }

      id = R.id.text_privacy;
      TextView privacyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (privacyText == null) {
        break missingId;
      }

      id = R.id.text_user_term;
      TextView userTermText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (userTermText == null) {
        break missingId;
      }

      id = R.id.text_warning;
      TextView warningText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // This screen's toolbar id is tool_bar, not the toolbar id used by other screens, so the two
      // are not interchangeable in the layout.
      id = R.id.tool_bar;
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Every lookup succeeded, so all sixteen arguments are non-null; only the root cast can
      // still fail here.
      return new WechatRegisterBinding((ConstraintLayout) rootView, bindAccountButton, codeButton,
          guideline, checkIcon, passwordEyeIcon, codeInput, passwordInput, phoneInput, termLayout,
          agreeText, phonePrefixText, privacyText, userTermText, warningText, toolbar);
    }
    // Reached by a break from whichever lookup failed first; id holds that lookup's value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
