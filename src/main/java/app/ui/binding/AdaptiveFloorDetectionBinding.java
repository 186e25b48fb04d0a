/*
 * Wraps the views of one inflated layout (a ConstraintLayout root holding an image, a switch, two
 * text views, a toolbar and a divider) as typed final fields, so callers skip repeated id lookups.
 * Callers either go through inflate, which passes the new root to bind, or hand a root inflated
 * elsewhere straight to bind. bind looks the six ids up under the root in a fixed order and builds
 * the holder only when all of them are found; otherwise it throws, naming the first absent id.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import androidx.viewbinding.ViewBindings;

public final class AdaptiveFloorDetectionBinding {
  /**
   * Private; callers reach the root only through getRoot, already typed as the ConstraintLayout
   * that bind casts it to.
   */
  private final ConstraintLayout rootView;

  public final ImageView imageDesc;

  public final Switch switchAdaptiveFloorDetection;

  public final TextView textContent;

  public final TextView textDesc;

  public final CenterToolbar toolbar;

  public final View viewDividerDesc;

  private AdaptiveFloorDetectionBinding(ConstraintLayout rootView, ImageView imageDesc,
      Switch switchAdaptiveFloorDetection, TextView textContent, TextView textDesc,
      CenterToolbar toolbar, View viewDividerDesc) {
    this.rootView = rootView;
    this.imageDesc = imageDesc;
    this.switchAdaptiveFloorDetection = switchAdaptiveFloorDetection;
    this.textContent = textContent;
    this.textDesc = textDesc;
    this.toolbar = toolbar;
    this.viewDividerDesc = viewDividerDesc;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AdaptiveFloorDetectionBinding inflate(LayoutInflater inflater) {
    // With a null parent and no attach, the root stays detached and takes no layout params from
    // any parent.
    return inflate(inflater, null, false);
  }

  public static AdaptiveFloorDetectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the inflater only uses parent to build
    // layout params. Attaching happens below on request, and then parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.activity_adaptive_floor_detection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdaptiveFloorDetectionBinding bind(View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this block, skipping the return and landing on the throw.
    // For example, if image_desc and the switch are found but text_content is not, id still holds
    // R.id.text_content and that name goes into the message.
    missingId: {
      id = R.id.image_desc;
      ImageView imageDesc = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageDesc == null) {
        break missingId;
      }

      id = R.id.switch_adaptive_floor_detection;
      Switch switchAdaptiveFloorDetection = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (switchAdaptiveFloorDetection == null) {
        break missingId;
      }

      id = R.id.text_content;
      TextView textContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = R.id.text_desc;
      TextView textDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDesc == null) {
        break missingId;
      }

      id = R.id.toolbar;
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_divider_desc;
      View viewDividerDesc = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerDesc == null) {
        break missingId;
      }

      return new AdaptiveFloorDetectionBinding((ConstraintLayout) rootView, imageDesc,
          switchAdaptiveFloorDetection, textContent, textDesc, toolbar, viewDividerDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
