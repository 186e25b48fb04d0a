/*
 * Inflates or binds the message-centre layout and exposes its root ConstraintLayout and its one
 * RecyclerView. inflate creates the view and then calls bind, which looks up the list by id and
 * fails at once if it is missing.
 */
package app.databinding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

/**
 * Binds fragment_message_center: the message centre's three summary rows in one list.
 */
public final class MessageCenterBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewMessageCenter;

  private MessageCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewMessageCenter) {
    this.rootView = rootView;
    this.recyclerViewMessageCenter = recyclerViewMessageCenter;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false and then added by hand, so bind
    // always receives the layout's own root. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_message_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageCenterBinding bind(@NonNull View rootView) {
    int id = R.id.recycler_view_message_center;
    RecyclerView recyclerViewMessageCenter = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
    // A layout without the list id throws here, and the message names the missing resource, rather
    // than failing later on first use.
    if (recyclerViewMessageCenter == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the bound root to be a ConstraintLayout; any other root type throws
    // ClassCastException.
    return new MessageCenterBinding((ConstraintLayout) rootView, recyclerViewMessageCenter);
  }
}
