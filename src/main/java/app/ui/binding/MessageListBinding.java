/*
 * Binds nine child views of the activity_message_list_app2 layout to final fields: a
 * SlideRecyclerView, a CenterToolbar, ConstraintLayouts for the content and empty states, text
 * views and two plain line views. There are three entry points: the one-argument inflate, the
 * three-argument inflate, or bind on an existing root. All three end in bind, which looks up the
 * children one by one and builds the object only when every one is present.
 */
package app.ui.binding;

import ai.taldabex.android.app.views.home.message.SlideRecyclerView;
import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class MessageListBinding {
  private final ConstraintLayout rootView;

  public final TextView allReadText;

  public final TextView clearText;

  public final ConstraintLayout contentLayout;

  public final ConstraintLayout emptyLayout;

  public final TextView emptyText;

  public final View leftLine;

  public final SlideRecyclerView recyclerView;

  public final View rightLine;

  public final CenterToolbar toolbar;

  /**
   * Parameters follow the lookup order in bind rather than the field order, so recyclerView comes
   * before allReadText. A new view must go at the matching position in both the call and this
   * signature.
   */
  private MessageListBinding(ConstraintLayout rootView, SlideRecyclerView recyclerView,
      TextView allReadText, TextView clearText, ConstraintLayout contentLayout,
      CenterToolbar toolbar, ConstraintLayout emptyLayout, TextView emptyText, View leftLine,
      View rightLine) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.allReadText = allReadText;
    this.clearText = clearText;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
    this.emptyLayout = emptyLayout;
    this.emptyText = emptyText;
    this.leftLine = leftLine;
    this.rightLine = rightLine;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the root gets no layout params from a
   * container.
   */
  public static MessageListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MessageListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater returns the layout's root because attachToRoot is false; addView then attaches
    // it only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_message_list_app2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MessageListBinding bind(View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // The first null stops the remaining lookups, so a layout missing both message_list_clear
      // and view_message_left_line reports only message_list_clear.
      id = R.id.activity_device_message_recyclerview;
      SlideRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.message_list_all_read;
      TextView allReadText = ViewBindings.findChildViewById(rootView, id);
      if (allReadText == null) {
        break missingId;
      }

      id = R.id.message_list_clear;
      TextView clearText = ViewBindings.findChildViewById(rootView, id);
      if (clearText == null) {
        break missingId;
      }

      id = R.id.message_list_constraint;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.message_list_content_toolbar;
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.message_list_empty_constraint;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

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

      // Arguments are in constructor order, which matches the lookup order above; the root must be
      // a ConstraintLayout for the cast to succeed.
      return new MessageListBinding((ConstraintLayout) rootView, recyclerView, allReadText,
          clearText, contentLayout, toolbar, emptyLayout, emptyText, leftLine, rightLine);
    }
    // getResourceName turns the integer ID into its full resource name for the message; an ID
    // unknown to these resources makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
