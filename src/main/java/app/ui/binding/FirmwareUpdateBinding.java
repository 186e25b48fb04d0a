/*
 * Wraps the firmware update screen's layout, giving typed access to its root ConstraintLayout and
 * eleven child views. inflate builds the layout from R.layout.activity_firmware_update and passes
 * the result to bind. bind looks up every child by id and builds an instance only when all of them
 * are found. The fields are final and set once in the private constructor, so each instance stays
 * tied to the one view tree it was bound from.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

public final class FirmwareUpdateBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button updateButton;

  @NonNull
  public final ImageView updateIcon;

  @NonNull
  public final ConstraintLayout updateLayout;

  @NonNull
  public final ProgressBar firmwareProgress;

  @NonNull
  public final TextView firmwareVersionText;

  @NonNull
  public final TextView noUpdateText;

  @NonNull
  public final TextView releaseDateText;

  @NonNull
  public final TextView updateNoteText;

  @NonNull
  public final TextView updateWarningText;

  @NonNull
  public final CenterToolbar toolbar;

  /**
   * Typed only as View, so bind finds it without a cast and accepts any view class at that id.
   */
  @NonNull
  public final View divider;

  private FirmwareUpdateBinding(@NonNull ConstraintLayout rootView, @NonNull Button updateButton,
      @NonNull ImageView updateIcon, @NonNull ConstraintLayout updateLayout,
      @NonNull ProgressBar firmwareProgress, @NonNull TextView firmwareVersionText,
      @NonNull TextView noUpdateText, @NonNull TextView releaseDateText,
      @NonNull TextView updateNoteText, @NonNull TextView updateWarningText,
      @NonNull CenterToolbar toolbar, @NonNull View divider) {
    this.rootView = rootView;
    this.updateButton = updateButton;
    this.updateIcon = updateIcon;
    this.updateLayout = updateLayout;
    this.firmwareProgress = firmwareProgress;
    this.firmwareVersionText = firmwareVersionText;
    this.noUpdateText = noUpdateText;
    this.releaseDateText = releaseDateText;
    this.updateNoteText = updateNoteText;
    this.updateWarningText = updateWarningText;
    this.toolbar = toolbar;
    this.divider = divider;
  }

  /**
   * Returns the ConstraintLayout passed to bind; every child field lives inside this tree.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false so that the inflater returns the layout's own root rather than
    // the parent; a non-null parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_firmware_update, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirmwareUpdateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.button_update;
      Button updateButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.image_update_icon;
      ImageView updateIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (updateIcon == null) {
        break missingId;
      }

      id = R.id.layout_update;
      // The cast requires the view at layout_update to be a ConstraintLayout; a different class
      // fails with ClassCastException rather than with the missing-view error below.
      ConstraintLayout updateLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (updateLayout == null) {
        break missingId;
      }

      id = R.id.progress_firmware;
      ProgressBar firmwareProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (firmwareProgress == null) {
        break missingId;
      }

      id = R.id.text_firmware_version;
      TextView firmwareVersionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (firmwareVersionText == null) {
        break missingId;
      }

      id = R.id.text_no_update;
      TextView noUpdateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noUpdateText == null) {
        break missingId;
      }

      id = R.id.text_release_data;
      TextView releaseDateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (releaseDateText == null) {
        break missingId;
      }

      id = R.id.text_update_note;
      TextView updateNoteText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (updateNoteText == null) {
        break missingId;
      }

      id = R.id.text_update_warning;
      TextView updateWarningText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (updateWarningText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_line;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeeded; the root cast still fails if the inflated
      // layout's top view is not a ConstraintLayout.
      return new FirmwareUpdateBinding((ConstraintLayout) rootView, updateButton, updateIcon,
          updateLayout, firmwareProgress, firmwareVersionText, noUpdateText, releaseDateText,
          updateNoteText, updateWarningText, toolbar, divider);
    }
    // id still holds the lookup that failed, so the message names that resource, for example the
    // view_line entry when only the divider is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
