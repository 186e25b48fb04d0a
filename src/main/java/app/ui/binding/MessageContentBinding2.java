/*
 * Binds the message_fragment_content layout: title, time and description texts, a ProgressBar, a
 * WebView and two ConstraintLayout containers. inflate creates the layout and passes the root to
 * bind, which looks up all seven views by id and constructs the binding only once each is found.
 * getRoot returns the root for the caller to display.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class MessageContentBinding2 {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentConstraint;

  @NonNull
  public final TextView contentDesc;

  @NonNull
  public final ProgressBar contentProgressbar;

  @NonNull
  public final TextView contentTime;

  @NonNull
  public final TextView contentTitle;

  /**
   * Holds the WebView exactly as inflated; this class applies no settings or content to it.
   */
  @NonNull
  public final WebView contentWebview;

  @NonNull
  public final ConstraintLayout contentWebviewConstraint;

  /**
   * Reached only from bind once all seven references are non-null; it just stores them.
   */
  private MessageContentBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentConstraint, @NonNull TextView contentDesc,
      @NonNull ProgressBar contentProgressbar, @NonNull TextView contentTime,
      @NonNull TextView contentTitle, @NonNull WebView contentWebview,
      @NonNull ConstraintLayout contentWebviewConstraint) {
    this.rootView = rootView;
    this.contentConstraint = contentConstraint;
    this.contentDesc = contentDesc;
    this.contentProgressbar = contentProgressbar;
    this.contentTime = contentTime;
    this.contentTitle = contentTitle;
    this.contentWebview = contentWebview;
    this.contentWebviewConstraint = contentWebviewConstraint;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageContentBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching returns the layout root while still
    // generating layout parameters from the parent.
    View root = inflater.inflate(R.layout.message_fragment_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageContentBinding2 bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Each step sets id before searching, so when a lookup returns null and breaks out, id
    // identifies the view that was missing.
    missingId: {
      id = R.id.content_constraint;
      ConstraintLayout contentConstraint = ViewBindings.findChildViewById(rootView, id);
      if (contentConstraint == null) {
        break missingId;
      }

      id = R.id.content_desc;
      TextView contentDesc = ViewBindings.findChildViewById(rootView, id);
      if (contentDesc == null) {
        break missingId;
      }

      id = R.id.content_progressbar;
      ProgressBar contentProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (contentProgressbar == null) {
        break missingId;
      }

      id = R.id.content_time;
      TextView contentTime = ViewBindings.findChildViewById(rootView, id);
      if (contentTime == null) {
        break missingId;
      }

      id = R.id.content_title;
      TextView contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.content_webview;
      // The assignment casts the found view to WebView, so the view with this id must be a WebView
      // or subclass.
      WebView contentWebview = ViewBindings.findChildViewById(rootView, id);
      if (contentWebview == null) {
        break missingId;
      }

      id = R.id.content_webview_constraint;
      ConstraintLayout contentWebviewConstraint = ViewBindings.findChildViewById(rootView, id);
      if (contentWebviewConstraint == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout for this cast to succeed.
      return new MessageContentBinding2((ConstraintLayout) rootView, contentConstraint, contentDesc,
          contentProgressbar, contentTime, contentTitle, contentWebview,
          contentWebviewConstraint);
    }
    // The numeric id is turned into its package:type/entry resource name to make the message
    // readable, e.g. a missing content_time view is named by that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
