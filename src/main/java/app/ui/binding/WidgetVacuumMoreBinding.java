/*
 * Wraps widget_vacuum_more_function, keeping its one RecyclerView as a final public field next to
 * the private ConstraintLayout root. inflate builds the tree and calls bind, and bind can also be
 * used on a root that is already inflated.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class WidgetVacuumMoreBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView widgetVacuumMoreRecyclerview;

  private WidgetVacuumMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView widgetVacuumMoreRecyclerview) {
    this.rootView = rootView;
    this.widgetVacuumMoreRecyclerview = widgetVacuumMoreRecyclerview;
  }

  @NonNull
  public static WidgetVacuumMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflation, not by the inflater, so a true attachToParent
    // with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.widget_vacuum_more_function, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetVacuumMoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.widget_vacuum_more_recyclerview;
      RecyclerView widgetVacuumMoreRecyclerview = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (widgetVacuumMoreRecyclerview == null) {
        break missingId;
      }

      return new WidgetVacuumMoreBinding((ConstraintLayout) rootView, widgetVacuumMoreRecyclerview);
    }
    // Reached only when the lookup returned null; id still holds
    // R.id.widget_vacuum_more_recyclerview, whose resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
