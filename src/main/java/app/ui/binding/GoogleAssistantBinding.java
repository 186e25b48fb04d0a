/*
 * Binds R.layout.activity_google_assistant to typed fields for its root ConstraintLayout and six
 * children, among them a ScrollView, an add-shortcuts button and a toolbar. inflate creates the
 * tree and passes it to bind. bind resolves each id in turn and returns an instance only when none
 * is absent; otherwise it throws with the missing id's name.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

public final class GoogleAssistantBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addShortcutsButton;

  @NonNull
  public final ImageView longPressIcon;

  /**
   * Typed as ScrollView, so the view at scroll_view must be that class or a subclass for bind to
   * succeed.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView longPressText;

  @NonNull
  public final CenterToolbar toolbar;

  @NonNull
  public final TextView tipText;

  private GoogleAssistantBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button addShortcutsButton, @NonNull ImageView longPressIcon,
      @NonNull ScrollView scrollView, @NonNull TextView longPressText,
      @NonNull CenterToolbar toolbar, @NonNull TextView tipText) {
    this.rootView = rootView;
    this.addShortcutsButton = addShortcutsButton;
    this.longPressIcon = longPressIcon;
    this.scrollView = scrollView;
    this.longPressText = longPressText;
    this.toolbar = toolbar;
    this.tipText = tipText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the inflated root keeps only its own layout attributes and stays detached.
   */
  @NonNull
  public static GoogleAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoogleAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated root even when a parent is given;
    // attaching, if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_google_assistant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoogleAssistantBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.button_add_shortcuts;
      Button addShortcutsButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (addShortcutsButton == null) {
        break missingId;
      }

      id = R.id.image_long_press_shortcuts;
      ImageView longPressIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (longPressIcon == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.text_long_press_shortcuts;
      TextView longPressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (longPressText == null) {
        break missingId;
      }

      // Same toolbar id as other screens; the search runs only inside this rootView's tree, so
      // another layout's toolbar is not matched.
      id = R.id.toolbar;
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tipText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // Construction happens only with all six views present, which is why every field can be
      // declared non-null.
      return new GoogleAssistantBinding((ConstraintLayout) rootView, addShortcutsButton,
          longPressIcon, scrollView, longPressText, toolbar, tipText);
    }
    // Reports the first missing view only: id was last set by the lookup that failed before the
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
