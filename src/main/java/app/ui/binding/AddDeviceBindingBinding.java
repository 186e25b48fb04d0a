/*
 * Holds typed references to the five children of the add-device binding subview: a guideline, a
 * progress bar and three text views. inflate expands
 * R.layout.fragment_add_new_device_subview_binding_device and passes the new view to bind. bind
 * looks up each child in alphabetical order of ID name and constructs the object only when all
 * five are present. Otherwise it throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so bind is the only way to get an instance and every field is
 * non-null afterwards.
 */
public final class AddDeviceBindingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final TextView bindingDeviceText;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView warningText;

  private AddDeviceBindingBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull ContentLoadingProgressBar progressBar, @NonNull TextView bindingDeviceText,
      @NonNull TextView progressText, @NonNull TextView warningText) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.progressBar = progressBar;
    this.bindingDeviceText = bindingDeviceText;
    this.progressText = progressText;
    this.warningText = warningText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddDeviceBindingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the subview itself; parent only provides layout
    // params, and it must be non-null when attachToParent is true because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_add_new_device_subview_binding_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddDeviceBindingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.guide_line;
      // findChildViewById infers its return type from the assignment, so a child with this ID but
      // of another class throws ClassCastException here, not the NullPointerException below.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_binding_device;
      TextView bindingDeviceText = ViewBindings.findChildViewById(rootView, id);
      if (bindingDeviceText == null) {
        break missingId;
      }

      id = R.id.text_progress;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.text_warning;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // The root cast runs only after all five lookups succeed; a root that is not a
      // ConstraintLayout then fails with ClassCastException.
      return new AddDeviceBindingBinding((ConstraintLayout) rootView, guideline, progressBar,
          bindingDeviceText, progressText, warningText);
    }
    // Example: if guide_line and progress_bar are found but text_binding_device is not, id equals
    // R.id.text_binding_device and the two later texts are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
