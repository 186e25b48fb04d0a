/*
 * Binds the add-share fragment layout, giving typed access to its account edit field and label,
 * two buttons, two nested ConstraintLayouts, description and title texts and two images. Callers
 * pass the parent container and the attach flag to inflate. It inflates with the parent for layout
 * params, adds the root to the parent if asked, then calls bind. bind resolves ten children in a
 * fixed order and either returns a binding holding all of them or throws for the first one it
 * cannot find.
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

import com.dorrinia.android.robohome.views.settings.share_device.CustomEditText;
import androidx.viewbinding.ViewBindings;

/**
 * A binding is built only by bind, through the private constructor, and its fields never change
 * afterwards.
 */
public final class FragmentAddShareBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared with the CustomEditText subtype, so bind casts the found view to it, and a view of
   * another type under that id fails with ClassCastException.
   */
  @NonNull
  public final CustomEditText accountEdit;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Button sureButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView descText;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final ConstraintLayout sureLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView userImage;

  private FragmentAddShareBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomEditText accountEdit, @NonNull TextView accountText, @NonNull Button okButton,
      @NonNull Button sureButton, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView descText, @NonNull ImageView deviceImage,
      @NonNull ConstraintLayout sureLayout, @NonNull TextView titleText,
      @NonNull ImageView userImage) {
    this.rootView = rootView;
    this.accountEdit = accountEdit;
    this.accountText = accountText;
    this.okButton = okButton;
    this.sureButton = sureButton;
    this.contentLayout = contentLayout;
    this.descText = descText;
    this.deviceImage = deviceImage;
    this.sureLayout = sureLayout;
    this.titleText = titleText;
    this.userImage = userImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without letting the inflater attach. If attachToParent is true, the root is added to
   * parent before bind runs, so a failed bind still leaves the root in parent; a null parent
   * throws at addView.
   */
  @NonNull
  public static FragmentAddShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_add_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddShareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is written before each lookup, so after a break it still names the view that was
      // null.
      id = R.id.fragment_add_share_account_edit;
      CustomEditText accountEdit = (CustomEditText) ViewBindings.findChildViewById(rootView, id);
      if (accountEdit == null) {
        break missingId;
      }

      id = R.id.fragment_add_share_account_tv;
      TextView accountText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.fragment_add_share_btn_ok;
      Button okButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.fragment_add_share_btn_sure;
      Button sureButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (sureButton == null) {
        break missingId;
      }

      id = R.id.fragment_add_share_constraint;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.fragment_add_share_desc;
      TextView descText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.fragment_add_share_device_iv;
      ImageView deviceImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (deviceImage == null) {
        break missingId;
      }

      // contentLayout and sureLayout are separate ConstraintLayouts found under different ids, and
      // both are searched for only among rootView's descendants.
      id = R.id.fragment_add_share_sure_constraint;
      ConstraintLayout sureLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (sureLayout == null) {
        break missingId;
      }

      id = R.id.fragment_add_share_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.fragment_add_share_user_iv;
      ImageView userImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all ten lookups succeed, so a root
      // of another type fails with ClassCastException rather than the missing-view error.
      return new FragmentAddShareBinding((ConstraintLayout) rootView, accountEdit, accountText,
          okButton, sureButton, contentLayout, descText, deviceImage, sureLayout, titleText,
          userImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
