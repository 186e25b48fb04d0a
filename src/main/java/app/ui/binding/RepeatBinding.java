/*
 * Binds the fragment_schedule_setting_repeat layout, which has three views per weekday: a
 * ConstraintLayout, an ImageView and a TextView, giving 21 child views plus the root. bind looks
 * them up grouped by kind: all seven images, then the seven layouts, then the seven texts. Within
 * each group it goes in alphabetical order of the day, Friday through Wednesday. The fields and
 * constructor use the same grouping, so the 22 constructor arguments line up one for one with the
 * root and the lookups. An instance exists only when all 21 are found; the first miss throws.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class RepeatBinding {
  /**
   * Root of the hierarchy, returned by getRoot; all 21 day views are found beneath it.
   */
  private final ConstraintLayout rootView;

  /**
   * Images come first, days in alphabetical order; the layouts and texts that follow keep the same
   * day order.
   */
  public final ImageView fridayImage;

  public final ImageView mondayImage;

  public final ImageView saturdayImage;

  public final ImageView sundayImage;

  public final ImageView thursdayImage;

  public final ImageView tuesdayImage;

  public final ImageView wednesdayImage;

  public final ConstraintLayout fridayLayout;

  public final ConstraintLayout mondayLayout;

  public final ConstraintLayout saturdayLayout;

  public final ConstraintLayout sundayLayout;

  public final ConstraintLayout thursdayLayout;

  public final ConstraintLayout tuesdayLayout;

  public final ConstraintLayout wednesdayLayout;

  public final TextView fridayText;

  public final TextView mondayText;

  public final TextView saturdayText;

  public final TextView sundayText;

  public final TextView thursdayText;

  public final TextView tuesdayText;

  public final TextView wednesdayText;

  /**
   * Argument order is root, seven images, seven layouts, seven texts, each group running friday,
   * monday, saturday, sunday, thursday, tuesday, wednesday. Within a group all seven share a type,
   * so swapping two days in a call still compiles and binds the wrong views.
   */
  private RepeatBinding(ConstraintLayout rootView, ImageView fridayImage, ImageView mondayImage,
      ImageView saturdayImage, ImageView sundayImage, ImageView thursdayImage,
      ImageView tuesdayImage, ImageView wednesdayImage, ConstraintLayout fridayLayout,
      ConstraintLayout mondayLayout, ConstraintLayout saturdayLayout,
      ConstraintLayout sundayLayout, ConstraintLayout thursdayLayout,
      ConstraintLayout tuesdayLayout, ConstraintLayout wednesdayLayout, TextView fridayText,
      TextView mondayText, TextView saturdayText, TextView sundayText, TextView thursdayText,
      TextView tuesdayText, TextView wednesdayText) {
    this.rootView = rootView;
    this.fridayImage = fridayImage;
    this.mondayImage = mondayImage;
    this.saturdayImage = saturdayImage;
    this.sundayImage = sundayImage;
    this.thursdayImage = thursdayImage;
    this.tuesdayImage = tuesdayImage;
    this.wednesdayImage = wednesdayImage;
    this.fridayLayout = fridayLayout;
    this.mondayLayout = mondayLayout;
    this.saturdayLayout = saturdayLayout;
    this.sundayLayout = sundayLayout;
    this.thursdayLayout = thursdayLayout;
    this.tuesdayLayout = tuesdayLayout;
    this.wednesdayLayout = wednesdayLayout;
    this.fridayText = fridayText;
    this.mondayText = mondayText;
    this.saturdayText = saturdayText;
    this.sundayText = sundayText;
    this.thursdayText = thursdayText;
    this.tuesdayText = tuesdayText;
    this.wednesdayText = wednesdayText;
  }

  /**
   * Returns the same ConstraintLayout that was passed to bind.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static RepeatBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets false so it returns the fragment's own root; addView attaches it only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_schedule_setting_repeat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RepeatBinding bind(View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Images are checked first; a layout lacking image_select_sunday fails on the fourth lookup,
      // after the friday, monday and saturday images were found.
      id = R.id.image_select_friday;
      ImageView fridayImage = ViewBindings.findChildViewById(rootView, id);
      if (fridayImage == null) {
        break missingId;
      }

      id = R.id.image_select_monday;
      ImageView mondayImage = ViewBindings.findChildViewById(rootView, id);
      if (mondayImage == null) {
        break missingId;
      }

      id = R.id.image_select_saturday;
      ImageView saturdayImage = ViewBindings.findChildViewById(rootView, id);
      if (saturdayImage == null) {
        break missingId;
      }

      id = R.id.image_select_sunday;
      ImageView sundayImage = ViewBindings.findChildViewById(rootView, id);
      if (sundayImage == null) {
        break missingId;
      }

      id = R.id.image_select_thursday;
      ImageView thursdayImage = ViewBindings.findChildViewById(rootView, id);
      if (thursdayImage == null) {
        break missingId;
      }

      id = R.id.image_select_tuesday;
      ImageView tuesdayImage = ViewBindings.findChildViewById(rootView, id);
      if (tuesdayImage == null) {
        break missingId;
      }

      id = R.id.image_select_wednesday;
      ImageView wednesdayImage = ViewBindings.findChildViewById(rootView, id);
      if (wednesdayImage == null) {
        break missingId;
      }

      // Layouts are checked only after every image is present, so a layout missing both
      // image_select_tuesday and layout_friday reports the Tuesday image.
      id = R.id.layout_friday;
      ConstraintLayout fridayLayout = ViewBindings.findChildViewById(rootView, id);
      if (fridayLayout == null) {
        break missingId;
      }

      id = R.id.layout_monday;
      ConstraintLayout mondayLayout = ViewBindings.findChildViewById(rootView, id);
      if (mondayLayout == null) {
        break missingId;
      }

      id = R.id.layout_saturday;
      ConstraintLayout saturdayLayout = ViewBindings.findChildViewById(rootView, id);
      if (saturdayLayout == null) {
        break missingId;
      }

      id = R.id.layout_sunday;
      ConstraintLayout sundayLayout = ViewBindings.findChildViewById(rootView, id);
      if (sundayLayout == null) {
        break missingId;
      }

      id = R.id.layout_thursday;
      ConstraintLayout thursdayLayout = ViewBindings.findChildViewById(rootView, id);
      if (thursdayLayout == null) {
        break missingId;
      }

      id = R.id.layout_tuesday;
      ConstraintLayout tuesdayLayout = ViewBindings.findChildViewById(rootView, id);
      if (tuesdayLayout == null) {
        break missingId;
      }

      id = R.id.layout_wednesday;
      ConstraintLayout wednesdayLayout = ViewBindings.findChildViewById(rootView, id);
      if (wednesdayLayout == null) {
        break missingId;
      }

      // Texts come last; a missing text_wednesday is the final check and is reported only when the
      // other 20 views exist.
      id = R.id.text_friday;
      TextView fridayText = ViewBindings.findChildViewById(rootView, id);
      if (fridayText == null) {
        break missingId;
      }

      id = R.id.text_monday;
      TextView mondayText = ViewBindings.findChildViewById(rootView, id);
      if (mondayText == null) {
        break missingId;
      }

      id = R.id.text_saturday;
      TextView saturdayText = ViewBindings.findChildViewById(rootView, id);
      if (saturdayText == null) {
        break missingId;
      }

      id = R.id.text_sunday;
      TextView sundayText = ViewBindings.findChildViewById(rootView, id);
      if (sundayText == null) {
        break missingId;
      }

      id = R.id.text_thursday;
      TextView thursdayText = ViewBindings.findChildViewById(rootView, id);
      if (thursdayText == null) {
        break missingId;
      }

      id = R.id.text_tuesday;
      TextView tuesdayText = ViewBindings.findChildViewById(rootView, id);
      if (tuesdayText == null) {
        break missingId;
      }

      id = R.id.text_wednesday;
      TextView wednesdayText = ViewBindings.findChildViewById(rootView, id);
      if (wednesdayText == null) {
        break missingId;
      }

      // Arguments mirror the constructor grouping; the root cast requires a ConstraintLayout.
      return new RepeatBinding((ConstraintLayout) rootView, fridayImage, mondayImage,
          saturdayImage, sundayImage, thursdayImage, tuesdayImage, wednesdayImage, fridayLayout,
          mondayLayout, saturdayLayout, sundayLayout, thursdayLayout, tuesdayLayout,
          wednesdayLayout, fridayText, mondayText, saturdayText, sundayText, thursdayText,
          tuesdayText, wednesdayText);
    }
    // id still holds the value set just before the failed lookup, for example layout_monday when
    // only that layout is missing. It is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
