/*
 * Inflates activity_invitation_list and binds an empty-state ConstraintLayout, its text and two
 * line views, a SlideRecyclerView for the list, and a CenterToolbar, under a ConstraintLayout
 * root. Either inflate overload ends in bind, which resolves the six ids one after another. It
 * throws a NullPointerException naming the first id that yields no view, and otherwise builds the
 * holder in one constructor call.
 */
package app.ui.binding;

import ai.taldabex.android.app.views.home.message.SlideRecyclerView;
import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class InvitationListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ConstraintLayout, so the view with this id must be one. findChildViewById returns a
   * generic type that is cast at the assignment in bind, so a different widget class throws
   * ClassCastException there rather than a null check failing.
   */
  @NonNull
  public final ConstraintLayout emptyConstraint;

  @NonNull
  public final SlideRecyclerView listRecyclerView;

  @NonNull
  public final CenterToolbar toolbar;

  @NonNull
  public final TextView emptyText;

  /**
   * leftLine and rightLine are plain Views. bind only requires that their ids exist, not any
   * narrower type.
   */
  @NonNull
  public final View leftLine;

  @NonNull
  public final View rightLine;

  private InvitationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout emptyConstraint, @NonNull SlideRecyclerView listRecyclerView,
      @NonNull CenterToolbar toolbar, @NonNull TextView emptyText, @NonNull View leftLine,
      @NonNull View rightLine) {
    this.rootView = rootView;
    this.emptyConstraint = emptyConstraint;
    this.listRecyclerView = listRecyclerView;
    this.toolbar = toolbar;
    this.emptyText = emptyText;
    this.leftLine = leftLine;
    this.rightLine = rightLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvitationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvitationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false. Otherwise addView is called on it.
    // With attachToRoot fixed at false, the inflater uses a non-null parent solely to build the
    // root's layout params.
    View root = inflater.inflate(R.layout.activity_invitation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvitationListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.invitation_empty_constraint;
      ConstraintLayout emptyConstraint = ViewBindings.findChildViewById(rootView, id);
      if (emptyConstraint == null) {
        break missingId;
      }

      id = R.id.invitation_list_recyclerview;
      SlideRecyclerView listRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (listRecyclerView == null) {
        break missingId;
      }

      id = R.id.message_invitation_list_toolbar;
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A layout lacking only view_message_empty_text passes the first three checks and breaks
      // here. The message then names that id, and the two line views are not looked up.
      id = R.id.view_message_empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.view_message_left_line;
      View leftLine = ViewBindings.findChildViewById(rootView, id);
      if (leftLine == null) {
        break missingId;
      }

      id = R.id.view_message_right_line;
      View rightLine = ViewBindings.findChildViewById(rootView, id);
      if (rightLine == null) {
        break missingId;
      }

      return new InvitationListBinding((ConstraintLayout) rootView, emptyConstraint,
          listRecyclerView, toolbar, emptyText, leftLine, rightLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
