/*
 * Holds the views of the manual-control screen: seven guidelines, a toolbar, a charge icon with
 * its label, and start, up, left and right icons. The one-argument inflate forwards to the
 * three-argument one with no parent, and both pass the inflated root to bind. bind looks up all
 * fourteen children by id, guidelines first, and builds the holder through the private constructor
 * only when every lookup succeeds. The first missing id ends the search with a
 * NullPointerException naming it.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class ManualControlBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline horizontalGuideFour;

  @NonNull
  public final Guideline horizontalGuideOne;

  @NonNull
  public final Guideline horizontalGuideTwo;

  @NonNull
  public final Guideline verticalGuideFour;

  @NonNull
  public final Guideline verticalGuideOne;

  @NonNull
  public final Guideline verticalGuideThree;

  @NonNull
  public final Guideline verticalGuideTwo;

  @NonNull
  public final ImageView chargeIcon;

  @NonNull
  public final TextView chargeText;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final ImageView startIcon;

  @NonNull
  public final CenterToolbar toolbar;

  @NonNull
  public final ImageView upIcon;

  /**
   * The seven Guideline parameters share one type, so swapping two of them in the call in bind
   * would still compile and bind the wrong anchors; keep both lists in the same order.
   */
  private ManualControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline horizontalGuideFour, @NonNull Guideline horizontalGuideOne,
      @NonNull Guideline horizontalGuideTwo, @NonNull Guideline verticalGuideFour,
      @NonNull Guideline verticalGuideOne, @NonNull Guideline verticalGuideThree,
      @NonNull Guideline verticalGuideTwo, @NonNull ImageView chargeIcon,
      @NonNull TextView chargeText, @NonNull ImageView leftIcon, @NonNull ImageView rightIcon,
      @NonNull ImageView startIcon, @NonNull CenterToolbar toolbar, @NonNull ImageView upIcon) {
    this.rootView = rootView;
    this.horizontalGuideFour = horizontalGuideFour;
    this.horizontalGuideOne = horizontalGuideOne;
    this.horizontalGuideTwo = horizontalGuideTwo;
    this.verticalGuideFour = verticalGuideFour;
    this.verticalGuideOne = verticalGuideOne;
    this.verticalGuideThree = verticalGuideThree;
    this.verticalGuideTwo = verticalGuideTwo;
    this.chargeIcon = chargeIcon;
    this.chargeText = chargeText;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.startIcon = startIcon;
    this.toolbar = toolbar;
    this.upIcon = upIcon;
  }

  /**
   * Returns the same root instance given to bind, so adding it to a hierarchy shows every bound
   * view.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManualControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root, which bind casts; passing
    // true would return parent instead.
    View root = inflater.inflate(R.layout.activity_manual_control, parent, false);
    // parent is dereferenced here, so a true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualControlBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // Guidelines are resolved first, then the charge views, the direction icons and the toolbar.
      // So if a guideline and the toolbar are both absent, the guideline id is the one reported.
      id = R.id.guide_line_horizontal_four;
      Guideline horizontalGuideFour = ViewBindings.findChildViewById(rootView, id);
      if (horizontalGuideFour == null) {
        break missingId;
      }

      id = R.id.guide_line_horizontal_one;
      Guideline horizontalGuideOne = ViewBindings.findChildViewById(rootView, id);
      if (horizontalGuideOne == null) {
        break missingId;
      }

      id = R.id.guide_line_horizontal_two;
      Guideline horizontalGuideTwo = ViewBindings.findChildViewById(rootView, id);
      if (horizontalGuideTwo == null) {
        break missingId;
      }

      id = R.id.guide_line_vertical_four;
      Guideline verticalGuideFour = ViewBindings.findChildViewById(rootView, id);
      if (verticalGuideFour == null) {
        break missingId;
      }

      id = R.id.guide_line_vertical_one;
      Guideline verticalGuideOne = ViewBindings.findChildViewById(rootView, id);
      if (verticalGuideOne == null) {
        break missingId;
      }

      id = R.id.guide_line_vertical_three;
      Guideline verticalGuideThree = ViewBindings.findChildViewById(rootView, id);
      if (verticalGuideThree == null) {
        break missingId;
      }

      id = R.id.guide_line_vertical_two;
      Guideline verticalGuideTwo = ViewBindings.findChildViewById(rootView, id);
      if (verticalGuideTwo == null) {
        break missingId;
      }

      id = R.id.manual_control_charge_iv;
      // If a view carries this id but is of another class, the unchecked generic lookup fails on
      // assignment with ClassCastException, not through the missing-id path.
      ImageView chargeIcon = ViewBindings.findChildViewById(rootView, id);
      if (chargeIcon == null) {
        break missingId;
      }

      id = R.id.manual_control_charge_tv;
      TextView chargeText = ViewBindings.findChildViewById(rootView, id);
      if (chargeText == null) {
        break missingId;
      }

      id = R.id.manual_control_left;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.manual_control_right;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.manual_control_start;
      ImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.manual_control_toolbar;
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.manual_control_up;
      ImageView upIcon = ViewBindings.findChildViewById(rootView, id);
      if (upIcon == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null; the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ManualControlBinding((ConstraintLayout) rootView, horizontalGuideFour,
          horizontalGuideOne, horizontalGuideTwo, verticalGuideFour, verticalGuideOne,
          verticalGuideThree, verticalGuideTwo, chargeIcon, chargeText, leftIcon, rightIcon,
          startIcon, toolbar, upIcon);
    }
    // Example: with all guidelines and charge views present but manual_control_left absent, id was
    // last set to manual_control_left, so the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
