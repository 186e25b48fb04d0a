/*
 * Holds typed references to the views of the activity_area_unit_app2 layout. The layout has a
 * toolbar, a divider and two rows, one for feet and one for meters, each with a text, a
 * selected-state image and a ConstraintLayout. Callers either call inflate, which builds the
 * hierarchy and then binds it, or pass an already inflated root to bind. bind looks up all eight
 * children in a fixed order. It builds the object only when every one is found, so each public
 * field is non-null once an instance exists; otherwise it throws with the first missing ID.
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

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class AreaUnitBinding {
  /**
   * Set from the view given to bind, which must be a ConstraintLayout; getRoot returns this same
   * object.
   */
  private final ConstraintLayout rootView;

  public final TextView feetText;

  public final View unitDivider;

  public final TextView meterText;

  public final CenterToolbar toolbar;

  public final ImageView feetSelected;

  public final ImageView meterSelected;

  public final ConstraintLayout feetLayout;

  public final ConstraintLayout meterLayout;

  private AreaUnitBinding(ConstraintLayout rootView, TextView feetText, View unitDivider,
      TextView meterText, CenterToolbar toolbar, ImageView feetSelected, ImageView meterSelected,
      ConstraintLayout feetLayout, ConstraintLayout meterLayout) {
    this.rootView = rootView;
    this.feetText = feetText;
    this.unitDivider = unitDivider;
    this.meterText = meterText;
    this.toolbar = toolbar;
    this.feetSelected = feetSelected;
    this.meterSelected = meterSelected;
    this.feetLayout = feetLayout;
    this.meterLayout = meterLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AreaUnitBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  public static AreaUnitBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root rather than the parent;
    // attaching, if asked, happens through addView below. Passing attachToParent true with a null
    // parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_area_unit_app2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AreaUnitBinding bind(View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.activity_area_unit_feet;
      TextView feetText = ViewBindings.findChildViewById(rootView, id);
      if (feetText == null) {
        break missingId;
      }

      id = R.id.activity_area_unit_line;
      View unitDivider = ViewBindings.findChildViewById(rootView, id);
      if (unitDivider == null) {
        break missingId;
      }

      id = R.id.activity_area_unit_meter;
      TextView meterText = ViewBindings.findChildViewById(rootView, id);
      if (meterText == null) {
        break missingId;
      }

      id = R.id.activity_area_unit_toolbar;
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.area_unit_feet_selected;
      ImageView feetSelected = ViewBindings.findChildViewById(rootView, id);
      if (feetSelected == null) {
        break missingId;
      }

      id = R.id.area_unit_meter_selected;
      ImageView meterSelected = ViewBindings.findChildViewById(rootView, id);
      if (meterSelected == null) {
        break missingId;
      }

      id = R.id.constraint_feet;
      ConstraintLayout feetLayout = ViewBindings.findChildViewById(rootView, id);
      if (feetLayout == null) {
        break missingId;
      }

      id = R.id.constraint_meter;
      ConstraintLayout meterLayout = ViewBindings.findChildViewById(rootView, id);
      if (meterLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when every
      // child was found.
      return new AreaUnitBinding((ConstraintLayout) rootView, feetText, unitDivider, meterText,
          toolbar, feetSelected, meterSelected, feetLayout, meterLayout);
    }
    // Reached only through a break, so id is the value set just before the failed lookup. For
    // example, when activity_area_unit_meter is absent, the first two lookups succeed and this
    // resolves the meter ID to its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
