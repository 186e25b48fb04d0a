/*
 * Resolves eleven views from an inflated layout whose root is a ConstraintLayout: three nested
 * ConstraintLayouts, a ProgressBar, a WebView, five TextViews and a toolbar. It keeps them as
 * final fields next to the root. Both inflate overloads end in bind, and bind also works on a root
 * inflated elsewhere. bind looks the ids up one at a time in a fixed order and returns a holder
 * only if none is absent; the first absent id stops the walk and is reported by resource name, so
 * later ids are never checked.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import androidx.viewbinding.ViewBindings;

public final class MessageContentBinding {

  public static MessageContentBinding bind(View rootView) {
    // Set just before each lookup. When a lookup returns null, the break leaves it at that id for
    // the message below.
    int id;
    missingId: {
      id = R.id.content_constraint;
      ConstraintLayout contentConstraint = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentConstraint == null) {
        break missingId;
      }

      id = R.id.content_progress;
      ProgressBar contentProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (contentProgress == null) {
        break missingId;
      }

      id = R.id.content_web;
      // Each cast trusts the layout to declare this id on the named type. A different type throws
      // ClassCastException before the null check runs.
      WebView contentWeb = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (contentWeb == null) {
        break missingId;
      }

      id = R.id.content_webview_constraint;
      ConstraintLayout contentWebviewConstraint = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentWebviewConstraint == null) {
        break missingId;
      }

      id = R.id.fragment_message_content_brief;
      TextView messageContentBrief = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageContentBrief == null) {
        break missingId;
      }

      id = R.id.fragment_message_content_constraint;
      ConstraintLayout messageContentConstraint = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (messageContentConstraint == null) {
        break missingId;
      }

      id = R.id.fragment_message_content_date;
      TextView messageContentDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageContentDate == null) {
        break missingId;
      }

      id = R.id.fragment_message_content_desc;
      TextView messageContentDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageContentDesc == null) {
        break missingId;
      }

      id = R.id.fragment_message_content_title;
      TextView messageContentTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageContentTitle == null) {
        break missingId;
      }

      id = R.id.fragment_message_content_type;
      TextView messageContentType = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageContentType == null) {
        break missingId;
      }

      id = R.id.message_content_toolbar;
      // The toolbar is looked up last, so a layout missing both it and an earlier id reports only
      // the earlier one (for example content_web rather than message_content_toolbar).
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, root first. Five of them are
      // TextViews, so swapping two here would still compile but put views in the wrong fields.
      return new MessageContentBinding((ConstraintLayout) rootView, contentConstraint,
          contentProgress, contentWeb, contentWebviewConstraint, messageContentBrief,
          messageContentConstraint, messageContentDate, messageContentDesc, messageContentTitle,
          messageContentType, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static MessageContentBinding inflate(LayoutInflater inflater) {
    // A null parent with attachToParent false leaves the root detached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  public static MessageContentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the inflater uses parent only for
    // layout params. The attach, if requested, is done below and then requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.activity_message_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    // Returns the same root view that bind received, typed as ConstraintLayout rather than plain
    // View.
    return rootView;
  }

  public final ConstraintLayout contentConstraint;

  public final ProgressBar contentProgress;

  public final WebView contentWeb;

  public final ConstraintLayout contentWebviewConstraint;

  public final TextView messageContentBrief;

  public final ConstraintLayout messageContentConstraint;

  public final TextView messageContentDate;

  public final TextView messageContentDesc;

  public final TextView messageContentTitle;

  public final TextView messageContentType;

  private final ConstraintLayout rootView;

  public final CenterToolbar toolbar;

  /**
   * Private, so instances come only from bind, after every view has been checked as non-null.
   */
  private MessageContentBinding(ConstraintLayout rootView,
      ConstraintLayout contentConstraint, ProgressBar contentProgress,
      WebView contentWeb, ConstraintLayout contentWebviewConstraint,
      TextView messageContentBrief,
      ConstraintLayout messageContentConstraint, TextView messageContentDate,
      TextView messageContentDesc, TextView messageContentTitle,
      TextView messageContentType, CenterToolbar toolbar) {
    this.rootView = rootView;
    this.contentConstraint = contentConstraint;
    this.contentProgress = contentProgress;
    this.contentWeb = contentWeb;
    this.contentWebviewConstraint = contentWebviewConstraint;
    this.messageContentBrief = messageContentBrief;
    this.messageContentConstraint = messageContentConstraint;
    this.messageContentDate = messageContentDate;
    this.messageContentDesc = messageContentDesc;
    this.messageContentTitle = messageContentTitle;
    this.messageContentType = messageContentType;
    this.toolbar = toolbar;
  }
}
