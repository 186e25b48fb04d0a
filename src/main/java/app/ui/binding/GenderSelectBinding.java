/*
 * Gives typed access to a selection screen with three options and a CenterToolbar. Each option is
 * made of a ConstraintLayout row, a selected-state ImageView and a TextView. inflate builds
 * R.layout.activity_gender_app2 and hands it to bind, which resolves all ten children by id before
 * it constructs the instance. Callers reach the three groups only through the public final fields;
 * which option is marked as selected is not tracked here.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

public final class GenderSelectBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Row containers for the three options; the matching icon and text fields share the same female,
   * male or unknown prefix.
   */
  @NonNull
  public final ConstraintLayout femaleOption;

  @NonNull
  public final ConstraintLayout maleOption;

  @NonNull
  public final ConstraintLayout unknownOption;

  @NonNull
  public final CenterToolbar toolbar;

  @NonNull
  public final ImageView femaleSelectedIcon;

  @NonNull
  public final ImageView maleSelectedIcon;

  @NonNull
  public final ImageView unknownSelectedIcon;

  @NonNull
  public final TextView femaleText;

  @NonNull
  public final TextView maleText;

  @NonNull
  public final TextView unknownText;

  /**
   * Private, so instances come only from bind, after every child has been checked for null.
   */
  private GenderSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout femaleOption, @NonNull ConstraintLayout maleOption,
      @NonNull ConstraintLayout unknownOption, @NonNull CenterToolbar toolbar,
      @NonNull ImageView femaleSelectedIcon, @NonNull ImageView maleSelectedIcon,
      @NonNull ImageView unknownSelectedIcon, @NonNull TextView femaleText,
      @NonNull TextView maleText, @NonNull TextView unknownText) {
    this.rootView = rootView;
    this.femaleOption = femaleOption;
    this.maleOption = maleOption;
    this.unknownOption = unknownOption;
    this.toolbar = toolbar;
    this.femaleSelectedIcon = femaleSelectedIcon;
    this.maleSelectedIcon = maleSelectedIcon;
    this.unknownSelectedIcon = unknownSelectedIcon;
    this.femaleText = femaleText;
    this.maleText = maleText;
    this.unknownText = unknownText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root is neither attached nor given layout
   * parameters from a parent.
   */
  @NonNull
  public static GenderSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenderSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root, which is what bind expects,
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_gender_app2, parent, false);
    // When true, parent must be non-null; addView is then the only step that attaches the root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenderSelectBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.constraint_gender_female;
      // Lookups run in field order; the first one to return null ends the block, so the remaining
      // nine are never searched.
      ConstraintLayout femaleOption = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (femaleOption == null) {
        break missingId;
      }

      id = R.id.constraint_gender_male;
      ConstraintLayout maleOption = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (maleOption == null) {
        break missingId;
      }

      id = R.id.constraint_gender_unknown;
      ConstraintLayout unknownOption = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (unknownOption == null) {
        break missingId;
      }

      // This toolbar is looked up by gender_toolbar rather than by the toolbar id the other
      // screens use, so a rename in the layout must be matched here.
      id = R.id.gender_toolbar;
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.iv_gender_female_selected;
      ImageView femaleSelectedIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (femaleSelectedIcon == null) {
        break missingId;
      }

      id = R.id.iv_gender_male_selected;
      ImageView maleSelectedIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (maleSelectedIcon == null) {
        break missingId;
      }

      id = R.id.iv_gender_unknown_selected;
      ImageView unknownSelectedIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (unknownSelectedIcon == null) {
        break missingId;
      }

      id = R.id.text_gender_female;
      TextView femaleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (femaleText == null) {
        break missingId;
      }

      id = R.id.text_gender_male;
      TextView maleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (maleText == null) {
        break missingId;
      }

      id = R.id.text_gender_unknown;
      TextView unknownText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unknownText == null) {
        break missingId;
      }

      // The root cast assumes the layout's top view is a ConstraintLayout; getRoot returns it with
      // that type.
      return new GenderSelectBinding((ConstraintLayout) rootView, femaleOption, maleOption,
          unknownOption, toolbar, femaleSelectedIcon, maleSelectedIcon, unknownSelectedIcon,
          femaleText, maleText, unknownText);
    }
    // getResourceName turns the numeric id into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
